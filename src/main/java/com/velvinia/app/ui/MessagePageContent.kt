package com.velvinia.app.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class MessagePageContent(
    private val state: AppState,
    private val scope: CoroutineScope,
    private val nonceDelegate: MutableState<Int>,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable override fun invoke(pagerScope: PagerScope, page: Int) {
        // page must be a valid MSG_TABS index, or this throws.
        val third = MSG_TABS[page].third
        // The remembered lambda keeps one instance across recompositions and reads the state at
        // call time.
        MsgPage(third, state, scope, nonceDelegate.value, remember<() -> Unit> { { nonceDelegate.value++ } })
    }
}
