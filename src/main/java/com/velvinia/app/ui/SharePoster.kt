/*
 * Two overloads fetch poster bytes on IO, either from an invite code or from a Listing, and pass
 * them to shareImageActions; any exception becomes a failure toast.
 */
package com.velvinia.app.ui

import android.content.Context
import com.velvinia.app.data.Listing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 邀请海报：下载 PNG 后打开分享。 */
suspend fun sharePoster(state: AppState, ctx: Context, code: String) {
    try {
        state.toast = "正在生成邀请海报…"
        val bytes = withContext(Dispatchers.IO) { downloadSharePoster(code) }
        // The result is ignored here, unlike in the Listing overload.
        shareImageActions(ctx, bytes, "invite_$code")
        state.toast = "已打开分享"
    } catch (e: Exception) {
        state.toast = "生成失败：${e.message ?: ""}"
    }
}

suspend fun sharePoster(state: AppState, ctx: Context, post: Listing) {
    try {
        state.toast = "正在生成分享图片…"
        val bytes = withContext(Dispatchers.IO) { posterBytes(post) }
        val savedToAlbum = shareImageActions(ctx, bytes, "share_${post.id}")
        // A true result selects the saved-to-album toast; otherwise the toast says sharing was
        // opened.
        state.toast = if (savedToAlbum) "图片已保存到相册" else "已打开分享"
    } catch (e: Exception) {
        state.toast = "生成失败：" + (e.message ?: "")
    }
}
