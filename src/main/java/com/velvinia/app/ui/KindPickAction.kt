/*
 * Binds one fixed key to the onKind callback and passes it on every call.
 */
package com.velvinia.app.ui

internal class KindPickAction(
    private val onKind: (String) -> Unit,
    private val key: String,
) : Function0<Unit> {

    override fun invoke() = onKind(key)
}
