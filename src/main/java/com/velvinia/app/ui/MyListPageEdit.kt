/*
 * Edit handler: stores the listing id in publishEditId, then sets publishOpen.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing

// 打开发布页编辑该条目
class MyListPageEdit(
    private val state: AppState,
    private val item: Listing
) : () -> Unit {
    override fun invoke() {
        state.publishEditId = item.id
        state.publishOpen = true
    }
}
