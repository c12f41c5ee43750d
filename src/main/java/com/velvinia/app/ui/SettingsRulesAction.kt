/*
 * Opens the rules screen by setting its flag in AppState.
 */
package com.velvinia.app.ui

internal class SettingsRulesAction(
    private val state: AppState,
) : () -> Unit {
    override fun invoke() {
        state.rulesOpen = true
    }
}
