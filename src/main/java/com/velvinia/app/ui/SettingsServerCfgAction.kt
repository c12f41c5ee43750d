package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Gesture callback that shows the server config. */
internal class SettingsServerCfgAction(
    private val showServerCfg: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(off: Offset) {
        // The tap position is ignored; any gesture location opens the server config.
        showServerCfg.value = true
    }
}
