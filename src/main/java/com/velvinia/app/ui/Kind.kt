/*
 * Defines the four post categories, each with a long label, a short tag and a display color.
 */
package com.velvinia.app.ui

import androidx.compose.ui.graphics.Color

// ---------- 类别 ----------
// label 是长名；short 是紧凑标签用的短名。
enum class Kind(val label: String, val short: String, val color: Color) {
    SELL("设备出售", "出售", kindSell), BUY("设备求购", "求购", kindBuy),
    RENT("算力出租", "出租", kindRent), WANT("算力求租", "求租", kindWant)
}
