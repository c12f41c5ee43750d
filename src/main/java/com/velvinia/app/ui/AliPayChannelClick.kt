/*
 * Click handler that selects the alipay channel when aliReady is true; otherwise the channel stays
 * unchanged and a not-yet-available toast appears.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class AliPayChannelClick(
    private val aliReady: Boolean,
    private val state: AppState,
    private val payChannelDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (aliReady)
            payChannelDelegate.value = "alipay"
        else
            state.toast = "支付宝暂未开通，先用微信支付或联系客服微信 support_demo01"
    }
}
