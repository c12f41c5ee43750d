/*
 * Click handler setting the shared condition state to its key, replacing earlier picks.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class ConditionPick(private val key: String, private val condition: MutableState<String>) : () -> Unit {
    override fun invoke() {
        condition.value = key
    }
}
