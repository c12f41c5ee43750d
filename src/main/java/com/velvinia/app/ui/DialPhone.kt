/*
 * Reads the number from revealPhone each time it runs, not when it is built, so it dials the
 * latest value held in that state.
 */
package com.velvinia.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

/** 打开系统拨号盘（ACTION_DIAL 不需要 CALL_PHONE 权限）；无法打开时复制号码。 */
class DialPhone(
    private val ctx: Context,
    private val state: AppState,
    private val revealPhone: MutableState<String>,
) : (() -> Unit) {
    override fun invoke() {
        // If no activity handles the intent, startActivity throws, and the catch copies that same
        // number instead.
        try { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${getRevealPhone(revealPhone)}"))) }
        catch (e: Exception) { copyText(ctx, getRevealPhone(revealPhone)); state.toast = "号码已复制" }
    }
}
