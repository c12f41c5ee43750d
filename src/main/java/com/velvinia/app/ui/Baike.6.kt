package com.velvinia.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import com.velvinia.app.data.BaikeListPage
import com.velvinia.app.data.BaikeModel

// Maps a feedback submission failure to a user-facing message; rate limiting is detected
// from the API error code or from hints in the server message.
private fun feedbackErrorText(e: Exception): String {
    val msg = e.message.orEmpty()
    if (e is Api.ApiException) {
        val code = e.code
        if (code.contains("RATE") || code.contains("429")) {
            return "反馈太频繁，一分钟后再试"
        }
        // Message hints are checked only for ApiException when the code lacks a rate marker; both
        // paths give the same rate-limit text.
        if (msg.contains("频繁") || msg.contains("稍后") || msg.contains("一分钟")) {
            return "反馈太频繁，一分钟后再试"
        }
    }
    // A null or blank message falls back to generic text.
    val cleanMsg = msg.ifBlank { "接口暂不可用" }
    return "反馈失败：$cleanMsg"
}

// Opens a link in an external app, assuming https when no scheme is given.
private fun openExternal(ctx: Context, url: String) {
    if (url.isEmpty()) return
    // Any parse or launch failure, such as no app handling the intent, is swallowed, so nothing
    // opens.
    try {
        val uri = if (url.startsWith("http")) Uri.parse(url) else Uri.parse("https://$url")
        ctx.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (_: Exception) {}
}

private fun setListPageState(state: MutableState<BaikeListPage>, value: BaikeListPage) { state.value = value }
private fun setListQuery(state: MutableState<String>, value: String) { state.value = value }
private fun setListCategory(state: MutableState<String>, value: String) { state.value = value }
private fun setListSort(state: MutableState<String>, value: String) { state.value = value }
private fun setListTag(state: MutableState<String>, value: String) { state.value = value }
private fun setDetailModel(state: MutableState<BaikeModel?>, value: BaikeModel?) { state.value = value }
private fun setDetailText(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setFeedbackText(state: MutableState<String>, value: String) { state.value = value }
