/*
 * Maps a lazy-list item index to a FeedCard for items[i], passing a callback that hands that post
 * to onOpen.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class FeedItemContent(
  private val items: List<Post>,
  private val onOpen: (Post) -> Unit
) {
  val content: @Composable LazyItemScope.(Int) -> Unit = { i ->
		val it = items[i]
		FeedCard(it, { onOpen(it) })
				}
}
