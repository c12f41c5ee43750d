package com.velvinia.app.ui

/** 默认 contentType：恒为 null */
object FeedItemsNullKey : (Any?) -> Any? {
  /**
   * Returns null for every item, so all items share one content type.
   */
  override fun invoke(it: Any?): Nothing? = null
}
