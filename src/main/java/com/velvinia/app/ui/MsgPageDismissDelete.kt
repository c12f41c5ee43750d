/*
 * Dismiss handler: clears the pending notice, so nothing is deleted.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Notice

// 取消删除弹窗
class MsgPageDismissDelete(private val pendingDelete: MutableState<Notice?>) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = null
    }
}
