/*
 * Suspends to fetch a page of favorites through the shared repository.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.FavoritePage
import com.velvinia.app.data.Repo

internal suspend fun fetchFavorites(): FavoritePage = Repo.favorites()
