/*
 * Fetches a post's contact details off the main thread and sends the result to one of three
 * outcomes: the filled contact dialog, the membership upsell, or a toast. Thrown errors are split
 * the same way, and revealing is cleared on every path.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Api
import com.velvinia.app.data.Listing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun revealContact(
    state: AppState,
    post: Listing,
    revealPhone: MutableState<String>, revealWechat: MutableState<String>,
    showContact: MutableState<Boolean>, showContactUpsell: MutableState<Boolean>,
    revealing: MutableState<Boolean>,
) {
    try {
        // withContext suspends until the lookup returns, and the state writes below run back on
        // the caller's dispatcher.
        val resp = withContext(Dispatchers.IO) { fetchContactReveal(post) }
        // ok is checked before need_membership, and a missing key reads as false.
        if (resp.optBoolean("ok")) {
            // Both fields are filled before showContact turns on, so the dialog opens with its
            // values already set.
            setRevealPhone(revealPhone, resp.optString("phone"))
            setRevealWechat(revealWechat, resp.optString("wechat"))
            setShowContact(showContact, true)
        } else if (resp.optBoolean("need_membership")) {
            setShowContactUpsell(showContactUpsell, true)
        } else {
            // The default text is used only when the key is absent.
            state.toast = resp.optString("message", "暂时看不了，请稍后再试")
        }
    } catch (e: Exception) {
        // 会员相关的错误改为弹出开通会员提示，其余错误直接提示。
        if (e is Api.ApiException && (e.code.contains("MEMBERSHIP") || e.message.orEmpty().contains("会员"))) setShowContactUpsell(showContactUpsell, true)
        else state.toast = "获取失败：" + (e.message ?: "")
    } finally { setRevealing(revealing, false) }
}
