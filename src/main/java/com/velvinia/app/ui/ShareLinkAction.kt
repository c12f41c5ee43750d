/*
 * Dismisses the share sheet first, then passes the post title and a full page URL built from the
 * share path to sharePost.
 */
package com.velvinia.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Api
import com.velvinia.app.data.Listing

/**
 * 关闭分享面板并分享帖子链接。
 */
class ShareLinkAction(
    private val ctx: Context,
    private val post: Listing,
    private val showShare: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() { setShowShare(showShare, false); sharePost(ctx, post.title, Api.pageUrl("/m/share/${post.id}")) }
}
