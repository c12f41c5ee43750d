/*
 * Renders a lazy-list card showing the wallet balance and a button that redeems it for membership
 * through Repo.redeemMembership. The shared busy flag is set before the coroutine starts and
 * cleared in finally, so the button stays disabled for the whole request, whether it succeeds or
 * fails.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Balance card with the membership exchange button
internal class WalletCardItem(
    private val balanceCents: MutableState<Int>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val nonce: MutableState<Int>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        CardBox {
            Column(Modifier.padding(4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(T("app.wallet.balance"), color = gray, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // The balance is held in whole cents and divided by 100.0 for display, so 3050
                // shows as "¥ 30.50".
                Text(String.format("¥ %.2f", balanceCents.value / 100.0), color = ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("邀请好友注册后奖励进这里；满 30 元可兑换 30 天会员，不能提现、不能抵扣。", color = gray2, fontSize = 11.sp)
                Spacer(Modifier.height(12.dp))
                // While busy is true the button is disabled and shows its in-progress label, so a
                // second tap cannot start another redemption.
                PrimaryButton(if (busy.value) "处理中…" else "兑换 30 天会员", modifier = Modifier.fillMaxWidth(), enabled = !busy.value, onClick = {
                    busy.value = true
                    scope.launch {
                        try {
                            // The blocking repository call runs on the IO dispatcher, and the
                            // toast and counter updates after it run back in the caller's scope.
                            withContext(Dispatchers.IO) { Repo.redeemMembership() }
                            state.toast = "兑换成功"
                            // Both counters change only after a successful redemption, so anything
                            // observing them sees a new value.
                            state.version++; nonce.value++
                        } catch (e: Exception) { state.toast = Api.friendlyError(e) }
                        finally { busy.value = false }
                    }
                })
            }
        }
    }
}
