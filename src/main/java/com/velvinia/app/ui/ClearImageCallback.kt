package com.velvinia.app.ui

// Forwards the call to the clear-image callback.
internal class ClearImageCallback(private val onClearImage: () -> Unit) : () -> Unit {
    /**
     * Every invoke runs onClearImage again; repeated calls are not filtered.
     */
    override fun invoke() {
        onClearImage()
    }
}
