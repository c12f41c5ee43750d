/*
 * Used as a no-argument callback that appends the captured ref's slug to the shared state's baike
 * trail.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.BaikeRef

internal class AddRefToTrail(private val state: AppState, private val ref: BaikeRef) : () -> Unit {
    override fun invoke() {
        state.baikeTrail.add(ref.slug)
    }
}
