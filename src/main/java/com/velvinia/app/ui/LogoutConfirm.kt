/*
 * Confirms logout by hiding the dialog and then launching a coroutine that runs Repo.logout on the
 * IO dispatcher. It then clears the session fields in AppState and calls onLogout.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LogoutConfirm(
    private val scope: CoroutineScope,
    private val showLogout: MutableState<Boolean>,
    private val state: AppState,
    private val onLogout: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the launch, so the dialog closes without waiting for
        // Repo.logout.
        showLogout.value = false
        scope.launch {
            withContext(Dispatchers.IO) { Repo.logout() }
            // If Repo.logout throws, these resets and onLogout never run.
            state.loggedIn = false
            state.me = null
            state.feed = emptyList()
            state.favoriteIds = emptySet()
            onLogout()
        }
    }
}
