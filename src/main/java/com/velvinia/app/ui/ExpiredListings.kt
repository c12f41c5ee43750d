/*
 * Asks Repo.myListings for the listing page whose status is "expired".
 */
package com.velvinia.app.ui

import com.velvinia.app.data.ListingPage
import com.velvinia.app.data.Repo

suspend fun expiredListings(): ListingPage = Repo.myListings("expired")
