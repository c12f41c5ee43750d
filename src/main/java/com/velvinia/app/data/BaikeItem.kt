package com.velvinia.app.data

/** 百科里的一个条目 */
data class BaikeItem(
    val slug: String,
    val name: String,
    val brand: String,
    val category: String,
    val categoryLabel: String,
    val specLine: String,
    val country: String,
    val region: String,
    val releaseYear: Int = 0,
)
