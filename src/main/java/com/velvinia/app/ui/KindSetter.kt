/*
 * Forwards each chosen kind to livePublishSetKind unchanged, with no filtering or length cut.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class KindSetter(
    private val kindState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        livePublishSetKind(kindState, value)
    }
}
