/*
 * Marks a notice read on the IO dispatcher. If that fails, it returns silently. Otherwise it bumps
 * the local counter and calls onChanged.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Notice
import com.velvinia.app.data.Repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 标记已读后刷新列表
suspend fun msgPageMarkReadAndRefresh(msg: Notice, onChanged: () -> Unit, localNonce: MutableState<Int>) {
    try {
        withContext(Dispatchers.IO) { Repo.markRead(msg.id) }
    } catch (_: Exception) {
        return
    }
    // Errors thrown by the counter update or onChanged are swallowed too.
    try {
        localNonce.value++
        onChanged()
    } catch (_: Exception) {
    }
}
