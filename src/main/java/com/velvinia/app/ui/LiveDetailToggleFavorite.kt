/*
 * Asks Repo to toggle the favorite status, passing only the listing's id.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo

private suspend fun liveDetailToggleFavorite(post: Listing) = Repo.toggleFavorite(post.id)
