/*
 * Runs the format assist on request: it reads the current description from descState and passes
 * it, with scope, state and a DescSetter on that same state, to livePublishApplyFormat.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class FormatApplier(
    private val fullFormat: FormatAssist,
    private val descState: MutableState<String>,
    private val scope: CoroutineScope,
    private val state: AppState
) : () -> Unit {
    override fun invoke() {
        livePublishApplyFormat(scope, state, fullFormat, livePublishGetDesc(descState), DescSetter(descState))
    }
}
