/*
 * Adapts the onCamera callback into a no-argument function object.
 */
package com.velvinia.app.ui

internal class CameraAction(private val onCamera: () -> Unit) : Function0<Unit> {

    override fun invoke() = onCamera()
}
