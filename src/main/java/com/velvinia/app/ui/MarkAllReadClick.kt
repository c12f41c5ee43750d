/*
 * Click handler that marks every notification read through the repository, off the main thread,
 * then signals the change.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MarkAllReadClick(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val nonce: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // On success it sets a toast, bumps the nonce and increments state.version. A failure
            // leaves both counters unchanged and shows the exception message or a fallback.
            try { withContext(Dispatchers.IO) { Repo.readAll() }; state.toast = "已全部标为已读"; nonce.value++; state.version += 1 } catch (e: Exception) { state.toast = e.message ?: "操作失败" }
        }
    }
}
