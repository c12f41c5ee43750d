/*
 * Stores the description as typed, keeping its first 500 characters; trimming happens only at
 * submit.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class SimpleDescInput(
    private val simpleDesc: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) {
        simpleDesc.value = v.take(500)
    }
}
