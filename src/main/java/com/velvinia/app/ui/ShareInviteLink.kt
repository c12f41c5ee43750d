/*
 * Opens the system share sheet with a fixed title and the registration link.
 */
package com.velvinia.app.ui

import android.content.Context

/** 调起系统分享：我的邀请链接。 */
fun shareInviteLink(ctx: Context, regUrl: String) {
    sharePost(ctx, "算算交易网 · 邀请你注册", regUrl)
}
