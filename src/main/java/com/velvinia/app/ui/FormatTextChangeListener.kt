/*
 * Passes each description edit to the format assist, then stores it cut to 2000 characters.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class FormatTextChangeListener(
    private val fullFormat: FormatAssist,
    private val descState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Runs before the store, while descState still holds the previous text.
        fullFormat.onTextChanged(livePublishGetDesc(descState), value)
        livePublishSetDesc(descState, value.take(2000))
    }
}
