/*
 * Click handler that sets the purchase length read by PurchaseClick to 12 months.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class SetMonths12Click(
    private val monthsDelegate: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        monthsDelegate.value = 12
    }
}
