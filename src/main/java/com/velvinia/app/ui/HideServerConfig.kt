/*
 * Sets the shared showServer flag to false, and calling it again changes nothing.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class HideServerConfig(
    private val showServer: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showServer.value = false
    }
}
