/*
 * Holds reusable item bodies typed as composable lambdas with a LazyItemScope receiver, so each
 * can be passed directly as the content of a lazy list item.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvinia.app.data.T

// Shared list items for the wallet screen: history header, empty hint and bottom spacer.
object WalletListItems {

    /**
     * Text comes from a T key lookup; its 4.dp start padding is tighter than the hint's 16.dp.
     */
    internal val historyHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = T("app.wallet.history"),
            modifier = Modifier.padding(start = 4.dp, top = 6.dp),
            color = ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Drawn in gray2 at 12.sp, one size below the header's 13.sp.
     */
    internal val emptyHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = T("app.wallet.empty"),
            modifier = Modifier.padding(16.dp),
            color = gray2,
            fontSize = 12.sp,
        )
    }

    /**
     * Draws nothing; it only takes up 24.dp of height.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }
}
