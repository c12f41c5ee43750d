/*
 * Checks the nickname and closes the profile editor, then saves nickname and gender on the IO
 * dispatcher and reloads the current user. Success or failure is reported through appState.toast.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveProfileAction(
    private val appState: AppState,
    private val scope: CoroutineScope,
    private val nicknameState: MutableState<String>,
    private val showProfileState: MutableState<Boolean>,
    private val genderState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        val nn = nicknameState.value.trim()
        // Length is measured after trimming, so "  a " counts as 1 and is rejected while the
        // editor stays open.
        if (nn.length < 2) {
            appState.toast = "昵称至少 2 个字"
            return
        }
        showProfileState.value = false
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    Repo.updateProfile(nicknameState.value.trim(), genderState.value)
                }
                // This runs only after the update succeeds, and an exception from either call
                // shows its friendly message instead.
                appState.me = withContext(Dispatchers.IO) { Repo.me() }
                appState.toast = "资料已更新"
            } catch (e: Exception) {
                appState.toast = Api.friendlyError(e)
            }
        }
    }
}
