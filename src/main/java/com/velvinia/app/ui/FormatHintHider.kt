/*
 * Hides the format hint and records in suppressedFor the description text that was current when it
 * was hidden.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class FormatHintHider(
    private val fullFormat: FormatAssist,
    private val descState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        fullFormat.hintVisible = false
        fullFormat.suppressedFor = livePublishGetDesc(descState)
    }
}
