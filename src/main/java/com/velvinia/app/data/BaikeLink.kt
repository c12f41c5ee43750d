package com.velvinia.app.data

/** 链接：显示文字与地址。 */
data class BaikeLink(
    val label: String,
    val url: String,
)
