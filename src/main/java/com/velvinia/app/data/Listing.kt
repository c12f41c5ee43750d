/*
 * Holds one listing as an immutable value, pairing raw fields such as kind and status with
 * display-ready labels and text. When omitted, seller gender defaults to "unknown", both flags to
 * false, and contact fields to null or empty.
 */
package com.velvinia.app.data

/**
 * As a data class, its equality, hashCode and copy() cover every property, including the images
 * list and contact fields.
 */
data class Listing(
    val id: Int,
    val title: String,
    val kind: String,
    val kindLabel: String,
    val description: String,
    val priceText: String,
    val priceUnitLabel: String,
    val categoryLabel: String,
    val regionLabel: String,
    val conditionLabel: String,
    val quantity: Int,
    val images: List<String>,
    val views: Int,
    val status: String,
    val expiresInHours: Int,
    val sellerName: String,
    val sellerGender: String = "unknown",
    val sellerVisible: Boolean,
    val isOwner: Boolean = false,
    val contactVisible: Boolean = false,
    val phone: String? = null,
    val wechat: String? = null,
    val phoneMasked: String = "",
    val contactTip: String = "",
    val code: String = "",
)
