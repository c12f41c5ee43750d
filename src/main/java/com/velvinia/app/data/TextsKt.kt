package com.velvinia.app.data

/** 按 key 取 UI 文案, 缺省用 fallback。 */
fun T(key: String, fallback: String = ""): String = Texts.get(key, fallback)
