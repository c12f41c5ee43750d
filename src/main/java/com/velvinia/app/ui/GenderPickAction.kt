/*
 * Writes its fixed key into the shared gender state, so each option needs its own instance.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class GenderPickAction(
    private val key: String,
    private val genderState: MutableState<String>,
) : Function0<Unit> {

    override fun invoke() {
        genderState.value = key
    }
}
