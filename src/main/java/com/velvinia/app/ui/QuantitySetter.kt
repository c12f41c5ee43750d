/*
 * Keeps only the digit characters of the entered quantity, so "1a2-3" is stored as "123" and "-5"
 * as "5".
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class QuantitySetter(
    private val quantityState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        livePublishSetQuantity(quantityState, value.filter { it.isDigit() })
    }
}
