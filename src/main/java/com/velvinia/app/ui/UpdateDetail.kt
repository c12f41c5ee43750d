/*
 * Stores the report detail text, capped at 200 characters.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

/** 输入补充说明（最多 200 字）。 */
fun updateDetail(detailState: MutableState<String>, text: String) {
    // For example, a 250-character paste keeps only its first 200 characters; shorter text is
    // stored unchanged.
    detailState.value = text.take(200)
}
