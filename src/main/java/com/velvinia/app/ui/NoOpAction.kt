/*
 * A () -> Unit whose call has no effect, visible only inside this file.
 */
package com.velvinia.app.ui

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
