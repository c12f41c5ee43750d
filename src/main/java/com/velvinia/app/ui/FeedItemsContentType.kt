/*
 * Turns the per-post contentType function into an index-based one by looking up items[index].
 */
package com.velvinia.app.ui

class FeedItemsContentType(
  private val contentType: (Post) -> Any,
  private val items: List<Post>
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
			return contentType(items[index])
				}
}
