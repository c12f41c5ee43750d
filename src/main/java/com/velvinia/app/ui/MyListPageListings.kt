/*
 * Fetches the listings for the given tab and returns only their items.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo

// 加载当前 Tab 的列表
suspend fun myListPageListings(tab: String): List<Listing> {
    return Repo.myListings(tab).items
}
