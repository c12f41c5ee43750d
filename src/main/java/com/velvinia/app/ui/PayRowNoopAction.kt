package com.velvinia.app.ui

/** No-op default callback for PayRow. */
internal object PayRowNoopAction : () -> Unit {
    /**
     * A single shared instance; invoking it changes no state at all.
     */
    override fun invoke() {}
}
