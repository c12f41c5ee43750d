package com.velvinia.app.ui

/** No-op callback used in the settings screen. */
internal object SettingsNoopAction : () -> Unit {
    override fun invoke() {}
}
