package com.velvinia.app.ui

import androidx.compose.foundation.pager.PagerState

/**
 * 我的挂单页 Pager 切页——用 animateScrollToPage 做滑动动画。
 */
internal suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    // Suspends until the scroll animation finishes or the calling coroutine is cancelled.
    pagerState.animateScrollToPage(index)
}
