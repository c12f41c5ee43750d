package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

private class FeedPageNonceIncrementB(private val nonce: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // Same increment as FeedPageNonceIncrement, kept separate; wrapping past Int.MAX_VALUE
        // still changes the value.
        nonce.value++
    }
}
