/*
 * Shows the user's own listings in a two-page pager, "active" and "expired", above a tab row whose
 * labels scroll the pager when tapped. Each page loads its own list through MyListPage, keyed on
 * its tab key, a nonce shared by both pages and AppState.version, so bumping either of the last
 * two reloads both pages. Active items offer edit and take-down, and expired items offer
 * republish. The take-down and republish actions receive the nonce so they can trigger that
 * reload.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.Listing
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 我的信息：展示中 / 已过期两页；展示中的可修改、下架，已过期的可重新发布。 */
@Composable
fun MyListingsScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {
    // The first element of each pair is the key passed to the loader and compared against
    // "active"; the second is the visible label.
    val tabs = listOf("active" to "展示中", "expired" to T("app.list.expired"))
    // The page count comes from tabs.size, so adding a pair adds a page.
    val pager = rememberPagerState { tabs.size }
    // 下架、重新发布后 +1，两页都重新加载。
    val nonce = remember { mutableStateOf(0) }
    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.my.listings"), onBack)
        Row(Modifier.fillMaxWidth().background(Color.White)) {
            tabs.forEachIndexed { i, (_, label) ->
                val on = pager.currentPage == i
                // The highlight follows pager.currentPage, so swiping the pager and tapping a
                // label both keep this row in sync.
                Text(label, color = if (on) brandDark else gray2, fontSize = 14.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.weight(1f).clickable { scope.launch { scrollToPage(pager, i) } }.padding(vertical = 12.dp),
                    textAlign = TextAlign.Center)
            }
        }
        // The pager hands over a page index, and tabs[page].first turns it into the key that
        // MyListPage loads.
        HorizontalPager(pager, Modifier.weight(1f)) { page -> MyListPage(state, scope, tabs[page].first, nonce) }
        ToastBar(state.toast)
    }
}

@Composable
private fun MyListPage(state: AppState, scope: CoroutineScope, tab: String, nonce: MutableState<Int>) {
    // null means not loaded yet. A reload keeps the old list on screen until the new one arrives,
    // because only error is cleared before the fetch.
    var items by remember { mutableStateOf<List<Listing>?>(null) }
    var error by remember { mutableStateOf("") }
    // A change in any of the three keys cancels the running fetch and starts a new one. error is
    // cleared first so that a retry can fall back to the list or the loading row.
    LaunchedEffect(tab, nonce.value, state.version) {
        error = ""
        try { items = withContext(Dispatchers.IO) { myListPageListings(tab) } }
        catch (e: Exception) { error = Api.friendlyError(e) }
    }
    val list = items
    when {
        // An error takes priority over any list already loaded. Retry bumps the shared nonce,
        // which reloads both pages, not just this one.
        error.isNotEmpty() -> ErrorBox(error) { incrementListingsNonce(nonce) }
        list == null -> LoadingRow(T("app.common.loading"))
        list.isEmpty() -> Text(T("app.common.empty"), color = gray2, fontSize = 13.sp,
            modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp), textAlign = TextAlign.Center)
        else -> LazyColumn(Modifier.fillMaxSize()) {
            // Keying rows by id keeps each row's state tied to its listing when items are removed
            // or reordered.
            items(list, key = { it.id }) { item ->
                LiveFeedCard(item) { state.detail = item }
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    // 两个动作自己会让 AppState.version +1，首页信息流随之重新加载。
                    val onChanged = {}
                    // Which buttons appear depends on the page key, not on any field of the item.
                    if (tab == "active") {
                        GhostButton("修改", onClick = MyListPageEdit(state, item))
                        GhostButton("下架") { takeDownListingClick(scope, state, onChanged, item, nonce) }
                    } else GhostButton("重新发布") { republishListingClick(scope, state, onChanged, item, nonce) }
                }
            }
        }
    }
}
