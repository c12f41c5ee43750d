package com.velvinia.app.ui

import android.content.Context

import com.velvinia.app.data.Listing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sharePoster(state: AppState, ctx: Context, post: Listing) {
    try {
        // Shown first because the download can take a while; each later toast replaces it.
        state.toast = "正在生成分享图片…"
        val bytes = withContext(Dispatchers.IO) { posterBytes(post) }
        val savedToAlbum = shareImageActions(ctx, bytes, "share_${post.id}")
        state.toast = if (savedToAlbum) "图片已保存到相册" else "已打开分享"
    } catch (e: Exception) {
        state.toast = "生成失败：" + (e.message ?: "")
    }
}
