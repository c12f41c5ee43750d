/*
 * A single stateless callback object whose invocation does nothing at all.
 */
package com.velvinia.app.ui

internal object PrimaryButtonNoOp : () -> Unit {
  override fun invoke() {
  }
}
