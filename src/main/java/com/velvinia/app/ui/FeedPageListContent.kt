/*
 * Emits one LiveFeedCard per listing in itemsState, and tapping a card stores that listing in
 * state.detail.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Listing

internal class FeedPageListContent(private val itemsState: MutableState<List<Listing>>, private val state: AppState) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Items are keyed by id, so duplicate ids in the list make Compose throw.
        lazyColumn.items(itemsState.value, key = { it.id }) { post ->
            LiveFeedCard(post, onClick = { state.detail = post })
        }
    }
}
