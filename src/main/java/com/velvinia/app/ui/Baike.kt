package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.BaikeCategory
import com.velvinia.app.data.BaikeGroup
import com.velvinia.app.data.BaikeItem
import com.velvinia.app.data.BaikeListPage
import com.velvinia.app.data.T
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.take

@Composable
fun BaikeListScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {
    // page keeps the last result during a reload, so the hot chips and category tabs stay visible
    // while loading.
    var page by remember { mutableStateOf<BaikeListPage?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    var input by remember { mutableStateOf("") }
    var activeQ by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    var nonce by remember { mutableStateOf(0) }
    var showFB by remember { mutableStateOf(false) }

    // Clears the category so a typed query searches every category. Re-submitting the same trimmed
    // text leaves activeQ unchanged and does not reload.
    fun search() { activeQ = input.trim(); category = "" }

    // Changing any key cancels the running load and starts a new one. nonce exists only so a retry
    // can reload with an unchanged query and category.
    LaunchedEffect(activeQ, category, nonce) {
        loading = true; error = ""
        try { page = withContext(Dispatchers.IO) { ServerApi.loadBaike(activeQ, category) } }
        catch (e: Exception) { error = e.message ?: "加载失败" }
        finally { loading = false }
    }

    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.baike.title"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp)) {
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(20.dp)).background(Color.White)
                    .border(1.dp, line, RoundedCornerShape(20.dp))) {
                    if (input.isEmpty()) Text("搜型号或品牌：H800、RTX 4090、昇腾910B", color = gray3, fontSize = 11.5.sp,
                        modifier = Modifier.padding(start = 14.dp, top = 11.dp))
                    androidx.compose.foundation.text.BasicTextField(
                        value = input, onValueChange = { input = it.take(40) },
                        modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp),
                        textStyle = androidx.compose.ui.text.TextStyle(color = ink, fontSize = 13.sp), singleLine = true,
                        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(imeAction = androidx.compose.ui.text.input.ImeAction.Search),
                        keyboardActions = androidx.compose.foundation.text.KeyboardActions(onSearch = { search() }))
                }
                Spacer(Modifier.width(8.dp))
                Box(Modifier.height(40.dp).clip(RoundedCornerShape(20.dp)).background(brand).clickable { search() }
                    .padding(horizontal = 18.dp), contentAlignment = Alignment.Center) {
                    Text("搜索", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
            page?.hot?.takeIf { it.isNotEmpty() }?.let { hot ->
                Spacer(Modifier.height(10.dp)); Text("热门搜索", color = gray2, fontSize = 10.5.sp); Spacer(Modifier.height(6.dp))
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    hot.forEach { h -> Box(Modifier.height(28.dp).clip(RoundedCornerShape(14.dp)).background(Color.White)
                        .border(1.dp, line, RoundedCornerShape(14.dp)).clickable { input = h; activeQ = h; category = "" }
                        .padding(horizontal = 12.dp), contentAlignment = Alignment.Center) { Text(h, color = ink2, fontSize = 11.5.sp) } }
                }
            }
            page?.categoryCounts?.takeIf { it.isNotEmpty() }?.let { cats ->
                Spacer(Modifier.height(12.dp))
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    // page is non-null here because cats came from it. This tab shows the current
                    // query's total, so the server's "all" entry is filtered out to avoid listing
                    // it twice.
                    CategoryTab("全部", page!!.total, category.isEmpty()) { category = "" }
                    cats.filter { it.key != "all" }.forEach { c ->
                        CategoryTab(c.label, c.count, category == c.key) { category = c.key }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // Order matters. Loading hides an older error during a reload, and an error hides the
            // previous page. A null page after loading with no error falls back to the loading
            // row.
            when {
                loading -> LoadingRow("加载百科…")
                error.isNotEmpty() -> ErrorBox(error) { nonce++ }
                page == null -> LoadingRow("加载百科…")
                // A query or category shows a flat list with a count. Only the unfiltered view
                // uses groups.
                activeQ.isNotEmpty() || category.isNotEmpty() -> {
                    Text("共 ${page!!.total} 个结果", color = gray2, fontSize = 11.sp); Spacer(Modifier.height(8.dp))
                    if (page!!.items.isNotEmpty()) page!!.items.forEach { it ->
                        BaikeItemCard(it) { state.baikeTrail.add(it.slug) }; Spacer(Modifier.height(8.dp)) }
                    else NoBaikeResult(activeQ) { showFB = true }
                }
                else -> {
                    // Falls back to the flat item list when no groups come back. Empty groups are
                    // skipped.
                    if (page!!.groups.isEmpty()) page!!.items.forEach { it ->
                        BaikeItemCard(it) { state.baikeTrail.add(it.slug) }; Spacer(Modifier.height(8.dp)) }
                    else page!!.groups.forEach { g -> if (g.items.isNotEmpty())
                        BaikeGroupBlock(g) { state.baikeTrail.add(it) } }
                }
            }
            Spacer(Modifier.height(20.dp))
        }
        ToastBar(state.toast)
    }
    if (showFB) FeedbackDialog(T("app.baike.feedback"), "写下型号 / 品牌或资料问题",
        onDismiss = { showFB = false },
        onSubmit = { txt -> showFB = false; scope.launch { submitFeedback(state, txt) } })
}
