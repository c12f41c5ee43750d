/*
 * Click handler storing its fixed key as the shared region value.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class RegionPick(private val key: String, private val region: MutableState<String>) : () -> Unit {
    override fun invoke() {
        region.value = key
    }
}
