/*
 * Runs the health check off the main thread and reports the outcome as a message for the user.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun testConnection(baseUrl: MutableState<String>, testMsg: MutableState<String>, testing: MutableState<Boolean>) {
    // The testing flag is cleared in finally, whether the check succeeds or throws.
    try { withContext(Dispatchers.IO) { healthCheckRequest(baseUrl) }; testMsg.value = "连接正常，可以登录了" }
    catch (e: Exception) { testMsg.value = "连不上：" + Api.friendlyError(e) }
    finally { testing.value = false }
}
