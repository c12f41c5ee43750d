/*
 * Sets the shared showLogout flag to false, and calling it again changes nothing.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class HideLogoutDialog(
    private val showLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogout.value = false
    }
}
