/*
 * Animates the pager to the given tab page, suspending until it finishes.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.pager.PagerState

// 切到对应分页
suspend fun messageTabsScrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
