/*
 * Downloads the invite poster on IO, saves it to the gallery and reports progress through
 * state.toast.
 */
package com.velvinia.app.ui

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 邀请海报：下载 PNG 并保存到系统相册。 */
suspend fun saveInvitePoster(state: AppState, ctx: Context, code: String) {
    try {
        state.toast = "正在生成邀请海报…"
        // Only the download runs on IO; the gallery save resumes on the caller's dispatcher.
        val bytes = withContext(Dispatchers.IO) { downloadInvitePoster(code) }
        val ok = ShareKit.saveToGallery(ctx, bytes, "invite_$code")
        state.toast = if (ok) "邀请海报已保存到相册" else "保存失败"
    } catch (e: Exception) {
        state.toast = "生成失败：${e.message ?: ""}"
    }
}
