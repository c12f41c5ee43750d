/*
 * Deletes a notice on the IO dispatcher. On success it shows a toast, bumps the local counter and
 * calls onChanged. On any exception it only shows the error as a toast.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Notice
import com.velvinia.app.data.Repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 删除通知并提示
suspend fun msgPageDeleteAndToast(state: AppState, onChanged: () -> Unit, msg: Notice, localNonce: MutableState<Int>) {
    try {
        withContext(Dispatchers.IO) { Repo.deleteNotice(msg.id) }
        state.toast = "消息已删除"
        localNonce.value++
        onChanged()
    } catch (e: Exception) {
        // Falls back to a fixed text when the exception carries no message.
        state.toast = e.message ?: "删除失败"
    }
}
