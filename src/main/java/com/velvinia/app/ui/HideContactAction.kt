/*
 * Wraps the dialog dismissal in a function object so it can be passed straight to a click handler.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

/**
 * 关闭联系方式弹窗。
 */
class HideContactAction(
    private val showContact: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() { setShowContact(showContact, false) }
}
