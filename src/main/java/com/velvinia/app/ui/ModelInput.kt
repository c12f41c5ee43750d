/*
 * Stores typed model text, cutting anything past 40 characters; shorter input stays whole.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

/** 型号字段输入（最多 40 字）。 */
internal class ModelInput(private val model: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        model.value = it.take(40)
    }
}
