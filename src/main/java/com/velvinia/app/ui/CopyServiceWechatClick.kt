/*
 * Click handler that passes the support contact ID to copyText, then shows a toast confirming it.
 */
package com.velvinia.app.ui

import android.content.Context

internal class CopyServiceWechatClick(
    private val ctx: Context,
    private val state: AppState,
) : () -> Unit {
    override fun invoke() {
        copyText(ctx, "support_demo01")
        state.toast = "客服微信已复制：support_demo01"
    }
}
