/*
 * Holds an id, daily and active counts with their limits, and three strings that default to empty
 * when left out.
 */
package com.velvinia.app.data

data class PublishResult(
    val id: Int,
    val todayCount: Int,
    val todayLimit: Int,
    val activeCount: Int,
    val activeLimit: Int,
    val code: String = "",
    val displayNo: String = "",
    val kindLabel: String = "",
)
