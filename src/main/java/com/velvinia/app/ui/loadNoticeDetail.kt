/*
 * Fetches a listing by id on the IO dispatcher and swaps the notice detail for it, or shows an
 * expiry toast when the fetch throws.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通知点进来的路径：只有 itemId，要先拉一次 listing，
 * 拉不到时提示信息已过期或下架。
 */
internal suspend fun loadNoticeDetail(state: AppState, itemId: Int) {
    try {
        val posted = withContext(Dispatchers.IO) { Repo.listing(itemId) }
        // Cleared only after the fetch succeeds, so a failure leaves noticeDetail untouched.
        state.noticeDetail = null
        state.detail = posted
    } catch (e: Exception) {
        state.toast = "这条信息已过期或下架"
    }
}
