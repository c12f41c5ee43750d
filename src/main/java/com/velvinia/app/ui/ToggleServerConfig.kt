/*
 * Accepts an Offset, the way gesture callbacks pass one, but ignores it. Each call flips
 * showServerCfg between true and false.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ToggleServerConfig(
    private val showServerCfg: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showServerCfg.value = !showServerCfg.value
    }
}
