package com.velvinia.app.ui

/** No-op callback used in the settings screen. */
internal object SettingsEmptyAction : () -> Unit {
    /**
     * Same effect as SettingsNoopAction: every call is ignored here.
     */
    override fun invoke() {}
}
