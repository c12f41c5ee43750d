/*
 * A single stateless callback object; invoking it has no effect.
 */
package com.velvinia.app.ui

internal object HomeTopBarNoOp2 : () -> Unit {
  override fun invoke() {
  }
}
