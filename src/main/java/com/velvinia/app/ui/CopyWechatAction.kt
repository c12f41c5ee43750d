/*
 * Copies the current revealWechat value with copyText, then puts a confirmation message in
 * AppState.toast.
 */
package com.velvinia.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyWechatAction(
    private val ctx: Context,
    private val state: AppState,
    private val revealWechat: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The value is read when the action runs, not when the object is built.
        copyText(ctx, revealWechat.value)
        state.toast = "微信号已复制"
    }
}
