package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.Listing
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 首页：顶栏（搜索入口、百科入口）、类别页签与每类一页的信息流。
@Composable
fun HomeTab(state: AppState, scope: CoroutineScope) {
    val pagerState = rememberPagerState(pageCount = HomeTabCount)
    Column(Modifier.fillMaxSize().background(bg)) {
        Row(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f).height(36.dp).clip(RoundedCornerShape(18.dp)).background(bg)
                .clickable { state.searchOpen = true }.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                SearchIcon(gray2)
                Spacer(Modifier.width(6.dp))
                Text(T("app.home.search_placeholder"), color = gray2, fontSize = 12.sp)
            }
            Box(Modifier.padding(start = 8.dp).size(36.dp).clip(RoundedCornerShape(18.dp))
                .clickable { state.baikeOpen = true }.semantics(properties = HomeTopBarContentDescription),
                contentAlignment = Alignment.Center) { BaikeIcon(brandDark) }
        }
        Row(Modifier.fillMaxWidth().background(Color.White)) {
            HOME_TABS.forEachIndexed { i, k ->
                val on = pagerState.currentPage == i
                Column(Modifier.weight(1f).clickable { scope.launch { scrollToTab(pagerState, i) } }.padding(top = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(T("app.home.tab_$k"), color = if (on) brandDark else gray, fontSize = 13.sp,
                        fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
                    Box(Modifier.padding(top = 6.dp).width(24.dp).height(2.dp).background(if (on) brand else Color.White))
                }
            }
        }
        Text(T("app.home.rule_hint"), color = gray2, fontSize = 10.5.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
        HorizontalPager(pagerState, Modifier.weight(1f)) { page -> FeedPage(state, HOME_TABS[page]) }
    }
}

/** 一个类别的信息流；AppState.version 变了就重新加载。 */
@Composable
private fun FeedPage(state: AppState, kind: String) {
    val items = remember { mutableStateOf<List<Listing>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    val nonce = remember { mutableStateOf(0) }
    LaunchedEffect(kind, nonce.value, state.version) {
        loading = true; error = ""
        try { items.value = withContext(Dispatchers.IO) { feedPageFetch(kind) }.items }
        catch (e: Exception) { error = Api.friendlyError(e) }
        finally { loading = false }
    }
    when {
        loading -> LoadingRow(T("app.common.loading"))
        error.isNotEmpty() -> ErrorBox(error, FeedPageNonceIncrement(nonce))
        items.value.isEmpty() -> Column(Modifier.fillMaxWidth().padding(vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(T("app.home.empty_$kind"), color = gray2, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            PrimaryButton(T("app.publish.title"), onClick = FeedPageOpenPublish(state))
        }
        else -> LazyColumn(Modifier.fillMaxSize(), content = FeedPageListContent(items, state))
    }
}

// 搜索页：按型号 / 品牌 / 编号搜信息，同时给出百科里最相关的一条。
@Composable
fun SearchScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {
    var busy by remember { mutableStateOf(false) }
    fun search() {
        val q = state.searchQuery.trim()
        if (q.isEmpty()) { state.toast = T("search.empty.toast"); return }
        val n = ++state.searchNonce
        busy = true
        scope.launch {
            try {
                val found = searchItems(q)
                val hit = baikePage(q).items.firstOrNull()
                // 只采用最后一次搜索的结果
                if (n == state.searchNonce) { state.searchItems = found; state.searchBaike = hit; state.searchSearched = true }
            } catch (e: Exception) { state.toast = Api.friendlyError(e) }
            finally { if (n == state.searchNonce) busy = false }
        }
    }
    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar("搜索信息", onBack)
        Row(Modifier.fillMaxWidth().background(Color.White).padding(12.dp), verticalAlignment = Alignment.Bottom) {
            Box(Modifier.weight(1f)) { LabeledInput(T("app.home.search_placeholder"), state.searchQuery, { state.searchQuery = it.take(40) }) }
            Spacer(Modifier.width(8.dp))
            PrimaryButton("搜索", enabled = !busy) { search() }
        }
        LazyColumn(Modifier.weight(1f)) {
            state.searchBaike?.let { b ->
                item {
                    CardBox(Modifier.padding(12.dp).clickable { state.baikeOpen = true; state.baikeTrail.add(b.slug) }) {
                        Text(T("app.baike.title"), color = brandDark, fontSize = 11.sp)
                        Text(b.name, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        if (b.specLine.isNotEmpty()) Text(b.specLine, color = gray2, fontSize = 11.sp)
                    }
                }
            }
            if (busy) item { LoadingRow(T("app.common.loading")) }
            else if (state.searchSearched && state.searchItems.isEmpty()) item {
                Text("没有找到相关信息", color = gray2, fontSize = 13.sp, modifier = Modifier.padding(24.dp))
            }
            items(state.searchItems, key = { it.id }) { post -> LiveFeedCard(post) { state.detail = post } }
        }
        ToastBar(state.toast)
    }
}
