/*
 * Sets publishOpen on the shared AppState to true; repeated calls leave it true.
 */
package com.velvinia.app.ui

internal class FeedPageOpenPublish(private val state: AppState) : () -> Unit {
    override fun invoke() {
        state.publishOpen = true
    }
}
