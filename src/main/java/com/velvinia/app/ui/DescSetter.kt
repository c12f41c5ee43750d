/*
 * Stores each new description through livePublishSetDesc, keeping at most 2000 characters, so a
 * 2500-character paste keeps its first 2000.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class DescSetter(
    private val descState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        livePublishSetDesc(descState, value.take(2000))
    }
}
