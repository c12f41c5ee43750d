/*
 * Bundles one list of notices with total and unread numbers and a string-keyed count map.
 */
package com.velvinia.app.data

data class NoticePage(
    val items: List<Notice>,
    val total: Int,
    val unread: Int,
    val counts: Map<String, Int>,
)
