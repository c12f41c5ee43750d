/*
 * Hosts the whole app. One remembered AppState decides which screen is shown, and a privacy dialog
 * sits on top of everything until the user agrees. Three effects run beside the UI: clearing
 * toasts after 2.5 s; loading profile, feed and favourites once at startup when already logged in;
 * and refreshing the unread count whenever login state or version changes. One when-chain builds
 * the back action and a parallel when-chain picks the screen. Both test conditions in the same
 * order, so back always closes the screen that is visible. MainFrame and TabItem draw the
 * logged-in tabs and the bottom bar.
 */
package com.velvinia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** 根界面：一个 AppState，先要同意隐私政策，再显示 AppState 指向的页面；返回键同页面的返回箭头。 */
@Composable
fun AppRoot() {
    val ctx = LocalContext.current
    val state = remember { AppState() }
    val scope = rememberCoroutineScope()
    // Read once when first composed; after that only onAgree changes it, so the dialog does not
    // come back for the rest of this composition.
    var agreed by remember { mutableStateOf(privacyAgreed(ctx)) }

    // Keyed on the toast text, so a new message restarts the 2.5 s timer; setting the same text
    // again does not restart it.
    LaunchedEffect(state.toast) {
        if (state.toast.isNotEmpty()) { delay(2500); state.toast = "" }
    }
    // 带着令牌启动时加载登录后要看的（登录、注册后由它们自己加载）：我的资料、信息流、收藏。
    LaunchedEffect(Unit) {
        if (!state.loggedIn) return@LaunchedEffect
        loadFeed(state, scope); loadFavorites(state, scope)
        try { state.me = withContext(Dispatchers.IO) { currentMe() } } catch (e: Exception) {
            // Only an UNAUTHORIZED ApiException drops the token and sets loggedIn to false, which
            // switches the screen chain to LoginScreen; any other error just raises a toast.
            if (e is Api.ApiException && e.code == "UNAUTHORIZED") { Api.clearToken(); state.loggedIn = false }
            state.toast = Api.friendlyError(e)
        }
    }
    // 未读数跟着登录状态和数据版本走。
    LaunchedEffect(state.loggedIn, state.version) {
        if (!state.loggedIn) return@LaunchedEffect
        // Fetches the "all" notification list and keeps only its unread count, which feeds the
        // message tab badge.
        try { state.unread = withContext(Dispatchers.IO) { Repo.notifications("all").unread } }
        catch (e: Exception) { state.toast = Api.friendlyError(e) }
    }

    val trail = state.baikeTrail
    // null when nothing can be closed, which disables BackHandler so the system's default back
    // handling applies.
    val back: (() -> Unit)? = when {
        state.webUrl != null -> { { state.webUrl = null } }
        // While logged out, back only closes the register screen; on the login screen it stays
        // null.
        !state.loggedIn -> if (state.registerOpen) { { state.registerOpen = false } } else null
        state.rulesOpen -> { { state.rulesOpen = false } }
        // Baike detail pages stack in trail, and back pops one entry; only an empty trail closes
        // the baike list. For example, with trail [a, b], back shows a, then the list, then closes
        // baike.
        state.baikeOpen -> { { if (trail.isNotEmpty()) trail.removeAt(trail.lastIndex) else state.baikeOpen = false } }
        state.reportTarget != null -> { { state.reportTarget = null } }
        state.membershipOpen -> { { state.membershipOpen = false } }
        state.detail != null -> { { state.detail = null } }
        state.noticeDetail != null -> { { state.noticeDetail = null } }
        state.walletOpen -> { { state.walletOpen = false } }
        state.inviteOpen -> { { state.inviteOpen = false } }
        // Closing publish also clears publishEditId so the id does not carry over to the next time
        // publish is opened.
        state.publishOpen -> { { state.publishOpen = false; state.publishEditId = null } }
        state.myListingsOpen -> { { state.myListingsOpen = false } }
        state.settingsOpen -> { { state.settingsOpen = false } }
        state.searchOpen -> { { state.searchOpen = false } }
        else -> null
    }
    BackHandler(enabled = back != null) { back?.invoke() }
    // Screens always receive a non-null callback; when back is null, their back arrow does
    // nothing.
    val onBack = back ?: {}

    Box(Modifier.fillMaxSize().background(bg)) {
        when {
            // webUrl is checked first, so policy pages opened from the privacy dialog show even
            // before login.
            state.webUrl != null -> WebViewScreen(state.webTitle, state.webUrl!!, onBack)
            !state.loggedIn && state.registerOpen -> RegisterScreen(state, scope)
            !state.loggedIn -> LoginScreen(state, scope)
            state.rulesOpen -> RulesScreen(onBack)
            state.baikeOpen && trail.isNotEmpty() -> BaikeDetailScreen(state, scope, trail.last(), onBack)
            state.baikeOpen -> BaikeListScreen(state, scope, onBack)
            state.reportTarget != null -> ReportScreen(state, scope, state.reportTarget!!, onBack)
            state.membershipOpen -> MembershipScreen(state, scope, onBack)
            state.detail != null -> LiveDetailScreen(state, scope, state.detail!!, onBack)
            state.noticeDetail != null -> NoticeDetailScreen(state, scope, state.noticeDetail!!, onBack)
            state.walletOpen -> WalletScreen(state, scope, onBack)
            state.inviteOpen -> InviteScreen(state, scope, onBack)
            state.publishOpen -> LivePublishScreen(state, scope, onBack)
            state.myListingsOpen -> MyListingsScreen(state, scope, onBack)
            state.settingsOpen -> SettingsScreen(state, scope, onBack)
            state.searchOpen -> SearchScreen(state, scope, onBack)
            else -> MainFrame(state, scope)
        }
        // The dialog is hidden while webUrl is set so the opened page can be read. Once that page
        // is closed, the dialog returns because agreed is still false.
        if (!agreed && state.webUrl == null) PrivacyDialog(
            onViewPrivacy = { state.webUrl = privacyUrl(ctx); state.webTitle = T("settings.privacy") },
            onViewTerms = { state.webUrl = termsUrl(ctx); state.webTitle = T("settings.terms") },
            onAgree = { setPrivacyAgreed(ctx); agreed = true },
            onDisagree = { exitApp(ctx) },
        )
    }
}

/** 登录后的四个页签与底栏（中间是发布入口）。 */
@Composable
fun MainFrame(state: AppState, scope: CoroutineScope) {
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            // Any tab key other than fav, msg and me falls back to HomeTab.
            when (state.tab) {
                "fav" -> FavTab(state, scope)
                "msg" -> MsgTab(state, scope)
                "me" -> MeTab(state, scope)
                else -> HomeTab(state, scope)
            }
        }
        // The toast sits between the page content and the bottom bar, so it never covers the tabs.
        ToastBar(state.toast)
        Row(Modifier.fillMaxWidth().height(58.dp).background(Color.White), verticalAlignment = Alignment.CenterVertically) {
            TabItem(state, "home", "首页") { HomeIcon(it) }
            TabItem(state, "fav", T("app.list.favorite")) { HeartIcon(it) }
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                // A 44dp box with 22dp corners gives a circle. Tapping it sets publishOpen without
                // touching publishEditId.
                Box(Modifier.size(44.dp).clip(RoundedCornerShape(22.dp)).background(brand)
                    .clickable { state.publishOpen = true }.semantics { contentDescription = T("app.publish.title") },
                    contentAlignment = Alignment.Center) { PlusIcon(Color.White) }
            }
            // Only the message tab passes a badge, taken from state.unread.
            TabItem(state, "msg", "消息", state.unread) { ChatIcon(it) }
            TabItem(state, "me", T("app.my.title")) { PersonIcon(it) }
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.TabItem(
    state: AppState, key: String, label: String, badge: Int = 0, icon: @Composable (Color) -> Unit,
) {
    // The selected tab is marked purely by colour, by comparing state.tab with this item's key.
    val color = if (state.tab == key) brand else gray2
    Column(Modifier.weight(1f).clickable { state.tab = key }, horizontalAlignment = Alignment.CenterHorizontally) {
        Box {
            icon(color)
            // Nothing is drawn for 0 or less, and counts above 99 are capped: 42 shows "42" and
            // 150 shows "99+".
            if (badge > 0) Text(if (badge > 99) "99+" else "$badge", color = Color.White, fontSize = 9.sp,
                modifier = Modifier.offset(x = 14.dp, y = (-4).dp).clip(RoundedCornerShape(8.dp)).background(red)
                    .padding(horizontal = 4.dp))
        }
        Text(label, color = color, fontSize = 10.sp)
    }
}
