/*
 * A single stateless callback object whose invocation does nothing at all.
 */
package com.velvinia.app.ui

internal object HomeTopBarNoOp1 : () -> Unit {
  override fun invoke() {
  }
}
