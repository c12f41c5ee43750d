/*
 * Immutable record of one notice, with its type, read flag and integer creation time.
 */
package com.velvinia.app.data

data class Notice(
    val id: Int,
    val type: String,
    val typeLabel: String,
    val title: String,
    val body: String,
    val link: String,
    val read: Boolean,
    val createdAt: Int,
)
