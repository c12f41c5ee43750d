/*
 * Submit callback that reads the text when clicked and passes it to onSubmit with surrounding
 * whitespace trimmed.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

private class SubmitFeedbackAction(
    private val onSubmit: (String) -> Unit,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() = onSubmit(text.value.trim())
}
