/*
 * Applies the same 2000-character cut as DescSetter; FormatUndoer passes it to
 * livePublishUndoFormat as the setter that writes into descState.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class DescSetterAfterUndo(
    private val descState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        livePublishSetDesc(descState, value.take(2000))
    }
}
