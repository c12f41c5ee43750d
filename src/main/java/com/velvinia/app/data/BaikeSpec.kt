package com.velvinia.app.data

/** 参数 [k, v]：k 为参数名，v 为参数值。 */
data class BaikeSpec(
    val k: String,
    val v: String,
)
