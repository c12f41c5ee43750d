/*
 * Sends detail feedback on the IO dispatcher, then reports success or the error text from
 * feedbackErrorText as a toast.
 */
package com.velvinia.app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitDetailFeedback(state: AppState, txt: String) {
    try {
        withContext(Dispatchers.IO) { sendDetailFeedback(txt) }
        state.toast = "已提交反馈，谢谢"
    } catch (e: Exception) {
        state.toast = feedbackErrorText(e)
    }
}
