/*
 * Sets the shared logout visibility state to false; repeated calls leave it false.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class DismissLogoutAction(
    private val showLogoutState: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        showLogoutState.value = false
    }
}
