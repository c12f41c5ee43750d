/*
 * Lowercase aliases for the theme colours, each bound to its capitalised value, so screens can use
 * the short names.
 */
package com.velvinia.app.ui

// 界面文件里的小写色名，与 Theme.kt 同值。
val bg = Bg; val ink = Ink; val ink2 = Ink2; val gray = Gray; val gray2 = Gray2; val gray3 = Gray3
val line = Line; val brand = Brand; val brandDark = BrandDark; val brandWash = BrandWash; val red = Red
val kindSell = KindSell; val kindBuy = KindBuy; val kindRent = KindRent; val kindWant = KindWant
