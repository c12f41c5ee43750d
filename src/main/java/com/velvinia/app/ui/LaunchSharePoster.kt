/*
 * Lets a non-suspending click handler run the invite-code overload of sharePoster by launching it
 * in the given scope.
 */
package com.velvinia.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 启动协程分享邀请海报（onClick 非挂起）。 */
fun launchSharePoster(
    scope: CoroutineScope,
    state: AppState,
    ctx: Context,
    code: String,
) {
    scope.launch { sharePoster(state, ctx, code) }
}
