/*
 * Renders the "me" tab: a profile summary card, a card of entry rows and a logout button. The
 * profile is fetched off the main thread and written into the shared AppState. The entry rows only
 * set an AppState flag or pass a prebuilt click handler, and AppRoot then decides which screen to
 * show. Logout takes two steps: the button sets a local flag, and LogoutDialog then either
 * confirms through LogoutConfirm or hides itself.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 我的：资料摘要（会员、发布额度）与各页入口；数据版本变了就重拉资料。 */
@Composable
fun MeTab(state: AppState, scope: CoroutineScope) {
    val ctx = LocalContext.current
    // The flag is remembered only in this composition, so the dialog is closed again whenever the
    // tab is composed anew.
    val showLogout = remember { mutableStateOf(false) }
    // The effect is keyed on state.version, so it restarts, cancelling any fetch in flight,
    // whenever another screen bumps the version. A failure keeps the previous state.me and only
    // raises a toast.
    LaunchedEffect(state.version) {
        try { state.me = withContext(Dispatchers.IO) { currentMe() } }
        catch (e: Exception) { state.toast = Api.friendlyError(e) }
    }
    val me = state.me
    Column(Modifier.fillMaxSize().background(bg).verticalScroll(rememberScrollState()).padding(12.dp)) {
        CardBox {
            // state.me stays null until a fetch succeeds, so a failed first load leaves the
            // loading row on screen.
            if (me == null) LoadingRow(T("app.common.loading")) else {
                Text(me.nickname, color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(me.phone, color = gray2, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // Text and colour both follow isMember; for example, a member with memberDaysLeft
                // 12 reads "会员 · 剩余 12 天" in brand colour, and a non-member gets the gray
                // not-member chip.
                Chip(if (me.isMember) "会员 · 剩余 ${me.memberDaysLeft} 天" else T("app.member.not_member"), if (me.isMember) brand else gray)
                Spacer(Modifier.height(8.dp))
                // 今日上限为 0 表示不限次数。
                KVRow("今日发布", "${me.todayCount} / " + if (me.dailyUnlimited) "不限" else "${me.todayLimit}")
                KVRow("同时在架", "${me.activeCount} / ${me.activeLimit}")
            }
        }
        Spacer(Modifier.height(12.dp))
        CardBox {
            // Each entry sets a single AppState flag; AppRoot's screen chain shows the matching
            // screen, and its back action clears the same flag.
            EntryRow(T("app.my.listings")) { state.myListingsOpen = true }
            EntryRow(T("app.my.membership")) { state.membershipOpen = true }
            EntryRow(T("app.my.wallet"), WalletOpenClick(state))
            EntryRow(T("app.my.invite")) { state.inviteOpen = true }
            EntryRow(T("app.baike.title")) { state.baikeOpen = true }
            EntryRow(T("app.rules.title")) { state.rulesOpen = true }
            EntryRow(T("app.my.settings")) { state.settingsOpen = true }
            EntryRow(T("app.my.contact"), CopyServiceWechatClick(ctx, state))
        }
        Spacer(Modifier.height(16.dp))
        GhostButton(T("app.my.logout"), Modifier.fillMaxWidth()) { showLogout.value = true }
    }
    // Both handlers are given showLogout, the only flag that keeps this dialog on screen.
    if (showLogout.value) LogoutDialog(LogoutConfirm(scope, showLogout, state, MineScreenNoOp), HideLogoutDialog(showLogout))
}

/** 一行入口：标题 + 右箭头，整行可点。 */
@Composable
internal fun EntryRow(label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row takes the tap, not just the text.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label all the width that is left, which keeps the chevron pinned to
        // the right edge.
        Text(label, color = ink, fontSize = 14.sp, modifier = Modifier.weight(1f))
        ChevronRightIcon(gray3)
    }
}

/** 退出登录前先问一次。 */
@Composable
internal fun LogoutDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss,
    text = { Text(T("app.my.logout_confirm")) },
    confirmButton = { TextButton(onClick = onConfirm) { Text(T("app.common.confirm"), color = red) } },
    dismissButton = { TextButton(onClick = onDismiss) { Text(T("app.common.cancel")) } },
)
