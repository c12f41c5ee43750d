/*
 * Adds one to the nonce state, so anything reading it sees a new value.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class FeedPageNonceIncrement(private val nonce: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        nonce.value++
    }
}
