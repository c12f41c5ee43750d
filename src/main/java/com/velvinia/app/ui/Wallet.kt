/*
 * Fetches the wallet on a background thread, keeps the balance and entries in remembered state,
 * and renders a lazy list with a balance card, a notice, a history header and one row per entry.
 * The fetch runs inside a LaunchedEffect keyed on a tick counter, so any change to that counter
 * repeats it. The tick, the busy flag, the balance state, the scope and the app state are all
 * handed to the card item. Fetch failures become a toast, which is shown after the list.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo
import com.velvinia.app.data.T

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

// 资产/钱包页：展示用户奖励余额与流水，并可触发会员兑换。
// 流水类型通过 [KIND_LABELS] 映射为中文类型名。
private val KIND_LABELS = mapOf(
    "referral_reward" to "邀请奖励", "invite_reward" to "邀请奖励",
    "membership_redeem" to "兑换会员", "buy_membership" to "购买会员",
    "adjust" to "调整", "refund" to "退回",
)

@Composable
fun WalletScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {
    var items by remember { mutableStateOf(listOf<JSONObject>()) }
    val balance = remember { mutableStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    // 每次变化都会重新拉取钱包数据
    val tick = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    // Keyed on tick.value, so this block runs on first composition and again on every change of
    // the counter, which cancels any fetch still running.
    LaunchedEffect(tick.value) {
        loading = true
        try {
            val o = withContext(Dispatchers.IO) { Repo.wallet() }
            // Accepts both a response wrapped in "data" and a flat one. A missing reward_cents
            // gives 0, and a missing items array gives an empty list.
            val d = o.optJSONObject("data") ?: o
            balance.value = d.optInt("reward_cents", 0)
            val a = d.optJSONArray("items") ?: org.json.JSONArray()
            items = (0 until a.length()).map { a.getJSONObject(it) }
        } catch (e: Exception) { state.toast = Api.friendlyError(e) }
        finally { loading = false }
    }
    Column(modifier = Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.wallet.title"), onBack)
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // balance, busy and tick are passed as state holders rather than plain values, so the
            // card sees this screen's current state.
            item { with(WalletCardItem(balance, busy, scope, state, tick)) { invoke() } }
            item { Text(T("app.wallet.notice")) }
            item(content = WalletListItems.historyHeader)
            // The empty hint only shows once loading has finished, so it does not flash while a
            // fetch is running.
            if (!loading && items.isEmpty()) item(content = WalletListItems.emptyHint)
            items(items) { row ->
                val kind = row.optString("kind")
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Unknown kinds fall back to the raw kind string.
                    Text(KIND_LABELS[kind] ?: kind)
                    // Converts cents to a two-decimal amount in the default locale, e.g. 1250
                    // becomes 12.50, and a missing amount shows 0.00.
                    Text(String.format("%.2f", row.optInt("amount_cents", 0) / 100.0))
                }
            }
            item(content = WalletListItems.bottomSpacer)
        }
    }
    ToastBar(state.toast)
}
