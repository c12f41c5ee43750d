/*
 * Caps nickname input at its first 20 characters, so 25 typed characters keep the first 20.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class NicknameChangeAction(private val nicknameState: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        nicknameState.value = it.take(20)
    }
}
