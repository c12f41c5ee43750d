/*
 * Sets the showImage state to false; a repeat call leaves it false.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class LiveDetailShowImageReset(private val showImage: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showImage.value = false
    }
}
