package com.velvinia.app.ui

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 邀请海报：下载 PNG 后打开分享。 */
suspend fun sharePoster(state: AppState, ctx: Context, code: String) {
    try {
        state.toast = "正在生成邀请海报…"
        val bytes = withContext(Dispatchers.IO) { downloadSharePoster(code) }
        ctx.shareImageActions(bytes, "invite_$code")
        // Set once shareImageActions returns without throwing; says nothing about whether the user
        // shared.
        state.toast = "已打开分享"
    } catch (e: Exception) {
        state.toast = "生成失败：${e.message ?: ""}"
    }
}
