/*
 * Pointer-input block that sends long presses to SettingsServerCfgAction, built over the shared
 * server-config state; other taps get no handler.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ServerConfigPointerBlock(
    private val showServerCfgState: MutableState<Boolean>,
) : suspend (PointerInputScope) -> Unit {

    override suspend fun invoke(scope: PointerInputScope) =
        scope.detectTapGestures(onLongPress = SettingsServerCfgAction(showServerCfgState))
}
