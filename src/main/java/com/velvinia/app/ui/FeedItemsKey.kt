/*
 * Index-based key lookup that applies key to items[index]; an index outside items throws.
 */
package com.velvinia.app.ui

class FeedItemsKey(
  private val key: (Post) -> Any,
  private val items: List<Post>
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
			return key(items[index])
				}
}
