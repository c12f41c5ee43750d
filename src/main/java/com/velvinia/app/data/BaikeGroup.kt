package com.velvinia.app.data

/** 百科里的一组条目 */
data class BaikeGroup(val key: String, val title: String, val items: List<BaikeItem>)
