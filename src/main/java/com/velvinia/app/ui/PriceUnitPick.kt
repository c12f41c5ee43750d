/*
 * Click handler that replaces the shared price-unit state with its own fixed key.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class PriceUnitPick(private val key: String, private val priceUnit: MutableState<String>) : () -> Unit {
    override fun invoke() {
        priceUnit.value = key
    }
}
