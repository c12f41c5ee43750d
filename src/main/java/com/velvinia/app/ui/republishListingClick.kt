/*
 * Launches a republish of the user's own listing on the IO dispatcher. Once the call returns
 * without throwing, it shows a toast, bumps the local nonce, calls onChanged and increments the
 * shared version counter.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 我的列表页「重新发布」——对自己这条挂单调用 Repo.republish。
 */
internal fun republishListingClick(
    scope: CoroutineScope,
    state: AppState,
    onChanged: () -> Unit,
    item: Listing,
    localNonce: MutableState<Int>
) {
    scope.launch {
        try {
            // withContext suspends until the call returns, so every success step below runs only
            // after it completes.
            withContext(Dispatchers.IO) { Repo.republish(item.id) }
            state.toast = "已重新发布，再挂 24 小时"
            // 本地 +1 让列表页 key 变化，触发重新加载。
            localNonce.value = localNonce.value + 1
            onChanged()
            state.version++
        } catch (e: Exception) {
            // Shows the exception's message, or a fixed fallback text when that message is null.
            state.toast = e.message ?: "重新发布失败"
        }
    }
}
