package com.velvinia.app.data

// ============================== 百科 ==============================

/** 百科列表 */
data class BaikeListPage(
    val total: Int,
    val categoryCounts: List<BaikeCategory>,
    val hot: List<String>,
    val items: List<BaikeItem>,
    val groups: List<BaikeGroup>,
)
