/*
 * Pairs one batch of listings with a total count stored apart from items.size.
 */
package com.velvinia.app.data

data class ListingPage(
    val items: List<Listing>,
    val total: Int,
)
