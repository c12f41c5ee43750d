/*
 * Calls livePublishUndoFormat with the format assist and a DescSetterAfterUndo, so any text it
 * sets goes into descState cut to 2000 characters.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class FormatUndoer(
    private val fullFormat: FormatAssist,
    private val descState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        livePublishUndoFormat(fullFormat, DescSetterAfterUndo(descState))
    }
}
