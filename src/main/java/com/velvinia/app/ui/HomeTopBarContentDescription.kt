/*
 * A semantics lambda that sets the receiving node's contentDescription to T("app.baike.title"),
 * for attaching accessibility text through a semantics modifier.
 */
package com.velvinia.app.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.velvinia.app.data.T

internal object HomeTopBarContentDescription : (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(receiver: SemanticsPropertyReceiver) {
			receiver.contentDescription = T("app.baike.title")
				}
}
