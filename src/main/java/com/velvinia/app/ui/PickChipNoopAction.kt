package com.velvinia.app.ui

/** No-op default callback for PickChip. */
internal object PickChipNoopAction : () -> Unit {
    /**
     * A single shared instance; calls have no effect on any state.
     */
    override fun invoke() {}
}
