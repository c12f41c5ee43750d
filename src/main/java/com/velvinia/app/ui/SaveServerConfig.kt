/*
 * Copies the edited server address into Api.baseUrl and closes the server dialog.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api

internal class SaveServerConfig(
    private val state: AppState,
    private val serverInput: MutableState<String>,
    private val showServer: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        Api.baseUrl = serverInput.value
        showServer.value = false
        // Raises version by one, for example from 3 to 4, to record that the server setting
        // changed.
        state.version = state.version + 1
    }
}
