/*
 * Shows membership status, a duration and payment-channel picker with a buy button, and a redeem
 * card, all built from one JSON object fetched by loadMembership. The fetch runs on the IO
 * dispatcher inside a LaunchedEffect keyed by nonce. The error box's retry, and any handler given
 * nonce, can force a reload by incrementing it. The picked duration and channel live in local
 * holders that are passed whole to PurchaseClick, along with busy and the context. Prices arrive
 * in cents and are shown through yuan, e.g. 1990 becomes 19.90 and 3000 becomes 30.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 会员中心：状态与权益、选时长和支付方式、购买（下单后由客服完成付款）、用奖励余额兑换。 */
@Composable
fun MembershipScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {
    val ctx = LocalContext.current
    var info by remember { mutableStateOf<JSONObject?>(null) }
    var error by remember { mutableStateOf("") }
    val nonce = remember { mutableStateOf(0) }
    val months = remember { mutableStateOf(1) }
    val payChannel = remember { mutableStateOf("wechat") }
    val busy = remember { mutableStateOf(false) }
    // Changing nonce cancels a running load and starts a new one. Error is cleared first, but info
    // keeps its last value, so a reload after a success shows the old data until the new object
    // arrives.
    LaunchedEffect(nonce.value) {
        error = ""
        try { info = withContext(Dispatchers.IO) { loadMembership() } }
        catch (e: Exception) { error = Api.friendlyError(e) }
    }
    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.member.title"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp)) {
            // Copied to a local val because a delegated var can't be smart-cast. An error wins
            // over data, and null data with no error means the first load is still running.
            val m = info
            when {
                error.isNotEmpty() -> ErrorBox(error) { nonce.value++ }
                m == null -> LoadingRow(T("app.common.loading"))
                else -> {
                    // optBoolean and optInt return false or 0 for missing keys. An absent field
                    // therefore reads as not a member, channel not ready, or 0 days left.
                    val active = m.optBoolean("active")
                    val wxReady = m.optBoolean("wechat_ready")
                    val aliReady = m.optBoolean("alipay_ready")
                    // A missing price object becomes an empty one, so both chips then show ¥0.
                    // Prices are looked up with the month count as a string key.
                    val prices = m.optJSONObject("price_cents") ?: JSONObject()
                    val benefits = m.optJSONArray("benefits")
                    CardBox {
                        Text(if (active) "会员剩余 ${m.optInt("days_left")} 天" else T("app.member.not_member"),
                            color = if (active) brandDark else ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        // A null benefits array gives an empty range, so the !! is only reached
                        // when the array exists.
                        for (i in 0 until (benefits?.length() ?: 0)) Text("· " + benefits!!.optString(i), color = ink2, fontSize = 13.sp)
                    }
                    Spacer(Modifier.height(12.dp))
                    CardBox {
                        SectionHeader("开通时长")
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            PickChip("1 个月 ¥${yuan(prices.optInt("1"))}", months.value == 1, monthsOneAction(months))
                            PickChip("12 个月 ¥${yuan(prices.optInt("12"))}", months.value == 12, SetMonths12Click(months))
                        }
                        Spacer(Modifier.height(12.dp))
                        SectionHeader("支付方式")
                        PayRow("微信支付", wxReady, payChannel.value == "wechat", WechatChannelClick(wxReady, state, payChannel))
                        PayRow("支付宝", aliReady, payChannel.value == "alipay", AliPayChannelClick(aliReady, state, payChannel))
                        Spacer(Modifier.height(12.dp))
                        // The ready flag handed to PurchaseClick belongs to the currently selected
                        // channel. Choosing a channel that is not ready therefore passes false.
                        PrimaryButton(if (busy.value) "处理中…" else T(if (active) "app.member.renew" else "app.member.open"),
                            Modifier.fillMaxWidth(), enabled = !busy.value,
                            onClick = PurchaseClick(if (payChannel.value == "wechat") wxReady else aliReady,
                                state, scope, payChannel, busy, ctx, months, nonce))
                    }
                    Spacer(Modifier.height(12.dp))
                    CardBox {
                        Text(T("app.wallet.notice"), color = gray, fontSize = 12.sp)
                        Spacer(Modifier.height(10.dp))
                        GhostButton(T("app.wallet.redeem"), Modifier.fillMaxWidth(), onClick = RedeemClick(scope, state, nonce))
                    }
                }
            }
        }
        ToastBar(state.toast)
    }
}

/** 分转元，整元不带小数。 */
internal fun yuan(cents: Int): String = if (cents % 100 == 0) "${cents / 100}" else String.format("%.2f", cents / 100.0)

/**
 * The RowScope receiver lets weight(1f) split the row evenly between chips. Clipping before
 * background and clickable keeps the fill and the ripple inside the rounded corners, and the
 * padding sits inside the click area.
 */
@Composable
private fun RowScope.PickChip(label: String, selected: Boolean, onClick: () -> Unit = PickChipNoopAction) {
    Text(label, color = if (selected) brandDark else ink2, fontSize = 13.sp,
        modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(if (selected) brandWash else Color.White)
            .border(1.dp, if (selected) brand else line, RoundedCornerShape(10.dp)).clickable(onClick = onClick).padding(12.dp))
}

/**
 * The whole row stays clickable even when the channel is not ready, leaving the decision to
 * onClick. A row that is not ready shows the 未开通 tag instead of the selection chip.
 */
@Composable
private fun PayRow(label: String, ready: Boolean, selected: Boolean, onClick: () -> Unit = PayRowNoopAction) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = if (ready) ink else gray3, fontSize = 14.sp, modifier = Modifier.weight(1f))
        if (!ready) Text("未开通", color = gray3, fontSize = 11.sp) else if (selected) Chip("已选", brand)
    }
}
