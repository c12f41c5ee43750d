/*
 * Feedback text-change handler that keeps only the first 500 characters, so a 600-character paste
 * stores 500.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

private class LimitFeedbackText(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        text.value = it.take(500)
    }
}
