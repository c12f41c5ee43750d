/*
 * Sets the contact upsell flag to false, then membershipOpen on the shared AppState to true; a
 * repeat call gives the same result.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class LiveDetailMembershipOpen(private val state: AppState, private val showContactUpsell: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showContactUpsell.value = false
        state.membershipOpen = true
    }
}
