/*
 * Builds the messages tab and the single-notice detail screen. The tab has a header with
 * mark-all-read, a row of category tabs with unread counts, and a horizontal pager where each page
 * lists one category's notices. MsgTab owns a nonce that keys the count load and is handed to the
 * page content and the mark-all-read handler. Each MsgPage also keeps its own localNonce, which
 * drives its retry and is passed to its mark-read and delete handlers along with onChanged. Every
 * page load overwrites state.unread, and tapping a notice sets state.noticeDetail.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.Notice
import com.velvinia.app.data.NoticePage
import com.velvinia.app.data.T
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 消息页签：标题与全部已读、各分类页签（带未读数）、左右滑动的分页。
@Composable
fun MsgTab(state: AppState, scope: CoroutineScope) {
    // 递增即让各分页和未读数重新加载
    val nonce = remember { mutableStateOf(0) }
    // Unread counts by tab key. The map is empty until the first load succeeds, and a missing key
    // counts as 0, which hides the number.
    var counts by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val pager = rememberPagerState(pageCount = MessagePageCount())
    // Remembered, so the page content is built once. It holds the nonce holder itself rather than
    // a snapshot of its value.
    val pageContent = remember { MessagePageContent(state, scope, nonce) }
    LaunchedEffect(nonce.value) {
        // Any failure is swallowed and the previous counts stay on screen. The loader runs on the
        // IO dispatcher and is invoked with that block's CoroutineScope.
        try { counts = withContext(Dispatchers.IO) { MessageCountsLoader()(this) } } catch (_: Exception) {}
    }
    Column(Modifier.fillMaxSize().background(bg)) {
        Row(Modifier.fillMaxWidth().height(52.dp).background(Color.White).padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text(T("app.msg.title"), color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            GhostButton(T("app.msg.mark_all_read"), onClick = MarkAllReadClick(scope, state, nonce))
        }
        Row(Modifier.fillMaxWidth().background(Color.White)) {
            // The entry at index i is treated as pager page i, and only its label and key are used
            // here.
            MSG_TABS.forEachIndexed { i, (label, key, _) ->
                val sel = pager.currentPage == i
                val n = counts[key] ?: 0
                // Scrolling the pager is a suspend call, so the tap launches it on the screen's
                // scope.
                Box(Modifier.weight(1f).clickable { scope.launch { messageTabsScrollToPage(pager, i) } }.padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center) {
                    // The count is appended only when positive: 3 unread shows the label followed
                    // by 3, while 0 shows the bare label.
                    Text(if (n > 0) "$label $n" else label, color = if (sel) brandDark else gray2, fontSize = 13.sp,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        HorizontalPager(pager, Modifier.weight(1f)) { page -> pageContent.invoke(this, page) }
    }
}

// 一个分类的通知列表：点开即标为已读并进详情，删除前先确认。
@Composable
fun MsgPage(tab: String, state: AppState, scope: CoroutineScope, nonce: Int, onChanged: () -> Unit) {
    var page by remember { mutableStateOf<NoticePage?>(null) }
    var error by remember { mutableStateOf("") }
    val localNonce = remember { mutableStateOf(0) }
    val pendingDelete = remember { mutableStateOf<Notice?>(null) }
    // Reloads whenever the tab, the parent's nonce or this page's localNonce changes, cancelling
    // any load still running.
    LaunchedEffect(tab, nonce, localNonce.value) {
        error = ""
        try {
            val p = withContext(Dispatchers.IO) { msgPageNotifications(tab) }
            // Each successful load replaces state.unread with this page's figure, so whichever
            // page finished loading last sets the shared value.
            page = p; state.unread = p.unread
        } catch (e: Exception) { error = Api.friendlyError(e) }
    }
    val items = page?.items
    when {
        // An error takes precedence over any list already loaded. Retrying bumps only localNonce,
        // so sibling pages are not reloaded.
        error.isNotEmpty() -> ErrorBox(error) { localNonce.value++ }
        items == null -> LoadingRow(T("app.common.loading"))
        items.isEmpty() -> Text(T("app.msg.empty"), color = gray2, fontSize = 13.sp,
            modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp), textAlign = TextAlign.Center)
        else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Items are keyed by notice id, so each card keeps its identity across reloads even
            // when the order shifts.
            items(items, key = { it.id }) { n ->
                CardBox(Modifier.clickable {
                    // The detail opens at once while marking read runs in a launched coroutine, so
                    // the tap does not wait on it. Already-read notices skip the call.
                    state.noticeDetail = n
                    if (!n.read) scope.launch { msgPageMarkReadAndRefresh(n, onChanged, localNonce) }
                }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Chip(n.typeLabel, if (n.read) gray else brand)
                        Spacer(Modifier.width(8.dp))
                        Text(n.title, color = ink, fontSize = 14.sp, fontWeight = if (n.read) FontWeight.Normal else FontWeight.Bold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                        if (!n.read) Chip(T("app.msg.unread"), red)
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(n.body, color = gray2, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(noticeTime(n), color = gray3, fontSize = 10.5.sp, modifier = Modifier.weight(1f))
                        // Tapping delete only records the notice; nothing is removed until the
                        // dialog's confirm handler runs.
                        Text("删除", color = gray2, fontSize = 11.sp,
                            modifier = Modifier.clickable { pendingDelete.value = n }.padding(horizontal = 6.dp, vertical = 2.dp))
                    }
                }
            }
        }
    }
    // The dialog shows while pendingDelete is non-null. Tapping outside and the cancel button use
    // the same dismiss handler, and confirm receives the notice captured here.
    pendingDelete.value?.let { msg ->
        AlertDialog(
            onDismissRequest = MsgPageDismissDelete(pendingDelete),
            confirmButton = { TextButton(onClick = MsgPageConfirmDelete(scope, pendingDelete, state, onChanged, msg, localNonce)) { Text(T("app.common.confirm")) } },
            dismissButton = { TextButton(onClick = MsgPageDismissDelete(pendingDelete)) { Text(T("app.common.cancel")) } },
            text = { Text("确定删除这条消息？") },
        )
    }
}

// 通知详情：类型、标题、正文、时间；有链接时可前往。
@Composable
fun NoticeDetailScreen(state: AppState, scope: CoroutineScope, notice: Notice, onBack: () -> Unit) {
    val ctx = LocalContext.current
    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.msg.detail_title"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp)) {
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Chip(notice.typeLabel, brand)
                    Spacer(Modifier.width(8.dp))
                    Text(noticeTime(notice), color = gray3, fontSize = 11.sp)
                }
                Spacer(Modifier.height(10.dp))
                Text(notice.title, color = ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(notice.body, color = ink2, fontSize = 13.sp, lineHeight = 21.sp)
            }
            // An empty link hides the button, so the link handler is only reachable for notices
            // that carry one.
            if (notice.link.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                PrimaryButton("前往查看", Modifier.fillMaxWidth(), onClick = NoticeDetailLinkAction(notice, scope, state, ctx))
            }
        }
        ToastBar(state.toast)
    }
}

// created_at 是秒
private fun noticeTime(n: Notice): String = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(n.createdAt * 1000L))
