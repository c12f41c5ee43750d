/*
 * Stores a toggled value for one key by assigning a whole new prefs map, so observers see the
 * change.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class SettingsPrefToggle(
    private val key: String,
    private val prefs: MutableState<Map<String, Boolean>>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        prefs.value = prefs.value + (key to v)
    }
}
