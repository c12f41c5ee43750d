/*
 * Sets the shared profile visibility state to false; repeated calls leave it false.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class DismissProfileAction(
    private val showProfileState: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        showProfileState.value = false
    }
}
