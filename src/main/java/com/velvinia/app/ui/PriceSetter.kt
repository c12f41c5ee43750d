package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class PriceSetter(
    private val priceState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keeps digits only: "12.5" becomes "125", so decimals cannot be entered.
        livePublishSetPrice(priceState, value.filter { it.isDigit() })
    }
}
