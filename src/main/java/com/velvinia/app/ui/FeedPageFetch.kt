package com.velvinia.app.ui

import com.velvinia.app.data.ListingPage
import com.velvinia.app.data.Repo

/**
 * kind is forwarded unchanged, and a null kind asks for every kind.
 */
internal suspend fun feedPageFetch(kind: String?) = Repo.listings(kind = kind.orEmpty())

/**
 * Nothing is caught here, so Repo errors reach the caller.
 */
internal suspend fun fetchFeedPage(): ListingPage = Repo.listings()
