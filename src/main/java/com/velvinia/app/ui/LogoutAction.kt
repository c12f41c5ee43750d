/*
 * Hides the logout prompt at once, then logs out through Repo on the IO dispatcher and clears the
 * session fields of appState.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LogoutAction(
    private val scope: CoroutineScope,
    private val showLogoutState: MutableState<Boolean>,
    private val appState: AppState,
) : Function0<Unit> {

    override fun invoke() {
        showLogoutState.value = false
        scope.launch {
            // The resets below run only after Repo.logout returns; if it throws, they are skipped.
            withContext(Dispatchers.IO) { Repo.logout() }
            appState.loggedIn = false
            appState.settingsOpen = false
            appState.me = null
            appState.feed = emptyList()
        }
    }
}
