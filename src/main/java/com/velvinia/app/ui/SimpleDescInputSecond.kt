/*
 * Behaves like SimpleDescInput: saves description text cut to its first 500 characters.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class SimpleDescInputSecond(
    private val simpleDesc: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) {
        simpleDesc.value = v.take(500)
    }
}
