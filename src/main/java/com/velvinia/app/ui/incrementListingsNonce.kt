/*
 * Adds one to the listings-page nonce held in Compose state, e.g. 3 becomes 4.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

/** 我的挂单页 nonce +1。 */
internal fun incrementListingsNonce(nonce: MutableState<Int>) {
    nonce.value = nonce.value + 1
}
