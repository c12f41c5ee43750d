/*
 * Copies the invite registration link, then sets a confirmation toast.
 */
package com.velvinia.app.ui

import android.content.Context

/** 复制邀请注册链接到剪贴板。 */
fun copyInviteLink(ctx: Context, regUrl: String, state: AppState) {
    copyText(ctx, regUrl)
    state.toast = "邀请链接已复制"
}
