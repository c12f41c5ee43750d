/*
 * Fetches the full listing from Repo, passing only the given listing's id.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo

internal suspend fun liveDetailFull(post: Listing) = Repo.listing(post.id)
