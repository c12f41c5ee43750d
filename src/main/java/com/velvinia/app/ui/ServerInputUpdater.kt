/*
 * Stores each new text value in serverInput, replacing the previous text.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class ServerInputUpdater(
    private val serverInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        serverInput.value = value
    }
}
