/*
 * Callback that increments a shared Compose counter, which recomposes any composable reading it.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class FavoritesNonceIncrement(private val nonce: MutableState<Int>) : () -> Unit {
    override fun invoke() { nonce.value++ }
}
