/*
 * Launches a take-down of the user's own listing on the IO dispatcher. Only after that call
 * returns without throwing does it show a toast, bump the local nonce, call onChanged and
 * increment the shared version counter.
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
 * 我的列表页「下架」——对自己这条挂单执行下架。
 */
internal fun takeDownListingClick(
    scope: CoroutineScope,
    state: AppState,
    onChanged: () -> Unit,
    item: Listing,
    localNonce: MutableState<Int>
) {
    scope.launch {
        try {
            withContext(Dispatchers.IO) { Repo.removeListing(item.id) }
            state.toast = "信息已下架"
            // 本地 +1 让列表页 key 变化，触发重新加载。
            localNonce.value = localNonce.value + 1
            onChanged()
            state.version++
        } catch (e: Exception) {
            // A null exception message falls back to the fixed failure text.
            state.toast = e.message ?: "下架失败"
        }
    }
}
