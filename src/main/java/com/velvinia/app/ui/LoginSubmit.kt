package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Logs in off the main thread, then loads the feed and favorites; the busy flag is always cleared.
internal suspend fun loginSubmit(
    state: AppState,
    scope: CoroutineScope,
    baseUrl: MutableState<String>,
    phone: MutableState<String>,
    password: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // An ApiException message is shown as is; any other exception, including one from starting the
    // loads, goes through friendlyError.
    try {
        val me = withContext(Dispatchers.IO) { loginMe(baseUrl, phone, password) }
        // Reached only if loginMe returned, so a failed login leaves me and loggedIn unchanged.
        state.me = me; state.loggedIn = true
        loadFeed(state, scope); loadFavorites(state, scope)
    } catch (e: Exception) { error.value = if (e is Api.ApiException) e.message else Api.friendlyError(e) }
    finally { busy.value = false }
}
