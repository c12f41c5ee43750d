/*
 * Animates the pager to the page at index and suspends until the animation ends.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToTab(
    pagerState: PagerState,
    index: Int,
) = pagerState.animateScrollToPage(index)
