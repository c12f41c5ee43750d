package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class PriceSetter(
    private val priceState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keeps digits and the first decimal point: "12.5" stays "12.5", "1.2.3" becomes "1.23".
        val dot = value.indexOf('.')
        livePublishSetPrice(priceState, value.filterIndexed { i, c -> c.isDigit() || i == dot })
    }
}
