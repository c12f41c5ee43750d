/*
 * Click handler that opens the wallet by setting state.walletOpen to true.
 */
package com.velvinia.app.ui

internal class WalletOpenClick(
    private val state: AppState,
) : () -> Unit {
    override fun invoke() {
        state.walletOpen = true
    }
}
