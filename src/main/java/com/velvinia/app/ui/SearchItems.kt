/*
 * Runs a repository search for q on the IO dispatcher and returns only the result's listing items.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchItems(q: String): List<Listing> =
    withContext(Dispatchers.IO) { Repo.search(q).items }
