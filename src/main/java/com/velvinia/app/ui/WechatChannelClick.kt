/*
 * Click handler that selects the wechat channel when wxReady is true; otherwise the channel stays
 * unchanged and a not-yet-available toast appears.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class WechatChannelClick(
    private val wxReady: Boolean,
    private val state: AppState,
    private val payChannelDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (wxReady)
            payChannelDelegate.value = "wechat"
        else
            state.toast = "微信支付正在开通中（商户参数配置后可用），请联系客服微信 support_demo01"
    }
}
