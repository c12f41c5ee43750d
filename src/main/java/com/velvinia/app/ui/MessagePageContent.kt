/*
 * Pager page renderer that looks up the tab for a page index in MSG_TABS and draws MsgPage with
 * the shared state, scope and current nonce.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class MessagePageContent(
    private val state: AppState,
    private val scope: CoroutineScope,
    private val nonce: MutableState<Int>,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable override fun invoke(pagerScope: PagerScope, page: Int) {
        val tab = MSG_TABS[page].third
        // The page must be a valid MSG_TABS index. The refresh lambda is remembered so it keeps
        // one identity across recompositions; calling it increments the nonce.
        MsgPage(tab, state, scope, nonce.value, remember<() -> Unit> { { nonce.value++ } })
    }
}
