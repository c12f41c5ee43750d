/*
 * Asks Repo to reveal contact details, passing only the listing's id.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo

private suspend fun liveDetailContactReveal(post: Listing) = Repo.contactReveal(post.id)
