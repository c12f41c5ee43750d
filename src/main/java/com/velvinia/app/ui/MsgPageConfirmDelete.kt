/*
 * Confirm handler: it clears the pending notice, then launches the delete-and-toast flow for the
 * captured notice in the given scope, without waiting for it.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Notice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 删除通知确认
class MsgPageConfirmDelete(
    private val scope: CoroutineScope,
    private val pendingDelete: MutableState<Notice?>,
    private val state: AppState,
    private val onChanged: () -> Unit,
    private val msg: Notice,
    private val localNonce: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Cleared before launching, so the dialog closes even while the delete is still running.
        pendingDelete.value = null
        scope.launch { msgPageDeleteAndToast(state, onChanged, msg, localNonce) }
    }
}
