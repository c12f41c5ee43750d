/*
 * Immutable post record; data-class equality compares every field, id included.
 */
package com.velvinia.app.ui

data class Post(
    val id: Int,
    val kind: Kind,
    val city: String,
    val timeAgo: String,
    val title: String,
    val params: String,
    val price: String,
    val unit: String,
    val remainHours: Int,
    val sellerName: String,
    val imageLabel: String? = null,
    val brand: String? = "",
    val model: String? = "",
    val condition: String? = "",
    val qty: String = "",
    val category: String = "",
    val desc: String = ""
)
