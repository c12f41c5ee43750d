/*
 * Sets the contact upsell flag to false; repeated calls leave it false.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class LiveDetailHideUpsell(private val showContactUpsell: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showContactUpsell.value = false
    }
}
