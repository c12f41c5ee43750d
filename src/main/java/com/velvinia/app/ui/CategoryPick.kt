/*
 * Click handler writing its fixed key into the shared category state.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class CategoryPick(private val key: String, private val category: MutableState<String>) : () -> Unit {
    override fun invoke() {
        category.value = key
    }
}
