/*
 * Hides the share sheet at once, then launches sharePoster in the given scope, so the click
 * returns right away and the work stops if that scope is cancelled.
 */
package com.velvinia.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Listing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 关闭分享面板并在后台生成、分享海报图片。
 */
class SharePosterClick(
    private val scope: CoroutineScope,
    private val showShare: MutableState<Boolean>,
    private val state: AppState,
    private val ctx: Context,
    private val post: Listing,
) : (() -> Unit) {
    override fun invoke() { setShowShare(showShare, false); scope.launch { sharePoster(state, ctx, post) } }
}
