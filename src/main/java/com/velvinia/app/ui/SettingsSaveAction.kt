/*
 * Saves the preferences in a coroutine and runs the Repo call on the IO dispatcher. The saving
 * flag is set before launch and cleared in finally, whether the save succeeds or fails. On
 * success, prefs take the map Repo returns and a toast confirms the save. Any exception is shown
 * as a friendly toast instead.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SettingsSaveAction(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val state: AppState,
    private val prefs: MutableState<Map<String, Boolean>>,
) : () -> Unit {
    override fun invoke() {
        saving.value = true
        scope.launch {
            try {
                prefs.value = withContext(Dispatchers.IO) { Repo.saveSettings(prefs.value) }
                state.toast = "提醒设置已保存"
            } catch (e: Exception) {
                state.toast = Api.friendlyError(e)
            } finally {
                saving.value = false
            }
        }
    }
}
