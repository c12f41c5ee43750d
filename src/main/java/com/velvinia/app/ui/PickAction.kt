/*
 * Adapts the onPick callback into a no-argument function object.
 */
package com.velvinia.app.ui

internal class PickAction(private val onPick: () -> Unit) : Function0<Unit> {

    override fun invoke() = onPick()
}
