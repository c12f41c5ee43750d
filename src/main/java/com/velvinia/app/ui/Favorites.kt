package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.FavoritePage
import com.velvinia.app.data.Listing
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 收藏页签：有效与已失效两组，点开看详情，可取消收藏。
@Composable
fun FavTab(state: AppState, scope: CoroutineScope) {
    // 重新加载时保留上一页内容，加载失败才换成错误框
    var page by remember { mutableStateOf<FavoritePage?>(null) }
    var error by remember { mutableStateOf("") }
    val nonce = remember { mutableStateOf(0) }
    LaunchedEffect(nonce.value) {
        error = ""
        try { page = withContext(Dispatchers.IO) { fetchFavorites() } } catch (e: Exception) { error = Api.friendlyError(e) }
    }
    Column(Modifier.fillMaxSize().background(bg)) {
        Text("我的收藏", color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 13.dp))
        LazyColumn(Modifier.weight(1f)) {
            val pg = page
            when {
                error.isNotEmpty() -> item { ErrorBox(error, FavoritesNonceIncrement(nonce)) }
                pg == null -> item { LoadingRow(T("app.common.loading")) }
                pg.active.isEmpty() && pg.expired.isEmpty() -> item {
                    Text(T("app.common.empty"), color = gray2, fontSize = 13.sp, modifier = Modifier.padding(24.dp))
                }
                else -> {
                    favItems(state, scope, pg.active, nonce)
                    if (pg.expired.isNotEmpty()) item {
                        Text(T("app.list.expired"), color = gray, fontSize = 12.sp, modifier = Modifier.padding(start = 16.dp, top = 12.dp))
                    }
                    favItems(state, scope, pg.expired, nonce)
                }
            }
        }
    }
}

private fun LazyListScope.favItems(state: AppState, scope: CoroutineScope, list: List<Listing>, nonce: MutableState<Int>) =
    items(list, key = { it.id }) { post ->
        Column(horizontalAlignment = Alignment.End) {
            LiveFeedCard(post) { state.detail = post }
            Text("取消收藏", color = gray2, fontSize = 11.sp, modifier = Modifier
                .clickable(onClick = FavToggleClick(scope, state, post, FavoritesNonceIncrement(nonce))).padding(horizontal = 16.dp, vertical = 2.dp))
        }
    }
