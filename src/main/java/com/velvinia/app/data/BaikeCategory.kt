package com.velvinia.app.data

/** 百科分类及其条目数 */
data class BaikeCategory(val key: String, val label: String, val count: Int)
