/*
 * Holds the fixed key lists shared with the backend: the home category tabs, the message tabs and
 * the choices on the publish form. In each pair or triple, the key is what gets sent or matched,
 * and the Chinese text is only displayed.
 */
package com.velvinia.app.ui

// 应用与后端约定的键：首页类别页签、消息页签、发布页的选项（键 to 显示名）。

/** 首页页签：信息类别的键（sell / buy / rent / want），顺序同 [Kind]。 */
val HOME_TABS: List<String> = Kind.values().map { it.name.lowercase() }

/** 消息页签：显示名、counts 里的键、请求通知列表的 tab。 */
val MSG_TABS: List<Triple<String, String, String>> = listOf(
    Triple("全部", "all", "all"),
    Triple("信息动态", "listing", "listing"),
    Triple("联系提醒", "contact", "contact"),
    Triple("系统通知", "system", "system"),
)

val PUBLISH_CATEGORIES: List<Pair<String, String>> = listOf(
    "gpu" to "GPU 显卡", "server" to "服务器整机", "memory" to "内存", "storage" to "存储硬盘",
    "network" to "网络设备", "compute" to "算力", "other" to "其他",
)

val PUBLISH_REGIONS: List<Pair<String, String>> = listOf(
    "all" to "全国", "beijing" to "北京", "shanghai" to "上海", "shenzhen" to "深圳",
    "guangzhou" to "广州", "hangzhou" to "杭州", "chengdu" to "成都", "other" to "其他",
)

/**
 * These condition keys are strings, including the numeric-looking "99", "95" and "90".
 */
val PUBLISH_CONDITIONS: List<Pair<String, String>> = listOf(
    "new" to "全新", "99" to "99 新", "95" to "95 新", "90" to "9 成新", "used" to "二手",
)

val PRICE_UNITS: List<Pair<String, String>> = listOf(
    "unit" to "台", "piece" to "张", "card_hour" to "卡时", "month" to "月", "lot" to "批",
)
