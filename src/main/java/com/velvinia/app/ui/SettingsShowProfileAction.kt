/*
 * Shows the profile view by setting its shared flag to true.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class SettingsShowProfileAction(
    private val showProfile: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showProfile.value = true
    }
}
