/*
 * Lets a non-suspending click handler run saveInvitePoster by launching it in the given scope.
 */
package com.velvinia.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 启动协程保存邀请海报（onClick 非挂起）。 */
fun launchSaveInvitePoster(
    scope: CoroutineScope,
    state: AppState,
    ctx: Context,
    code: String,
) {
    scope.launch { saveInvitePoster(state, ctx, code) }
}
