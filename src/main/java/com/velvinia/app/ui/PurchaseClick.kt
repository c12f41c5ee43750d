/*
 * Click handler that starts a membership purchase on the selected pay channel. If the channel
 * isn't ready, it only shows a toast matching that channel. Otherwise it sets busy and calls
 * Repo.buyMembership on the IO dispatcher. It then opens any returned pay_url, bumps the nonce and
 * state.version counters, and always clears busy in finally.
 */
package com.velvinia.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PurchaseClick(
    private val channelReady: Boolean,
    private val state: AppState,
    private val scope: CoroutineScope,
    private val payChannelDelegate: MutableState<String>,
    private val busyDelegate: MutableState<Boolean>,
    private val ctx: Context,
    private val monthsDelegate: MutableState<Int>,
    private val nonceDelegate: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        if (!channelReady) {
            state.toast =
                if (payChannelDelegate.value == "wechat") "微信支付正在开通中（商户参数配置后可用），请联系客服微信 support_demo01"
                else "支付宝暂未开通，先选微信支付或联系客服微信 support_demo01"
            return
        }
        busyDelegate.value = true
        scope.launch {
            try {
                // The wechat channel is sent as "app" and any other value as "native"; months and
                // channel are read when this block runs, not at click time.
                val j = withContext(Dispatchers.IO) { Repo.buyMembership(monthsDelegate.value, if (payChannelDelegate.value == "wechat") "app" else "native") }
                val payUrl = j.optString("pay_url")
                if (payUrl.isNotEmpty()) {
                    // When the URL can't be opened, the toast says the order exists and points to support.
                    state.toast = try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))); "已打开支付页面，完成付款后自动开通" }
                    catch (_: Exception) { "订单已创建，请联系客服完成付款" }
                } else state.toast = "订单已创建，请联系客服完成付款"
                // Both counters are bumped whether or not the pay page opened, since the order was
                // created either way.
                nonceDelegate.value = nonceDelegate.value + 1; state.version = state.version + 1
            } catch (e: Exception) {
                val m = e.message ?: ""
                // Messages containing "PAY" or its Chinese word map to a payment-unavailable
                // toast; everything else goes through Api.friendlyError.
                state.toast = if (m.contains("支付") || m.contains("PAY")) "在线支付还没开通，请联系客服微信 support_demo01" else Api.friendlyError(e)
            } finally { busyDelegate.value = false }
        }
    }
}
