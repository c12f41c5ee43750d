package com.velvinia.app.data

/** 关联引用：继任/同系列。 */
data class BaikeRef(
    val slug: String,
    val name: String,
)
