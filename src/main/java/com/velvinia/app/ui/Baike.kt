/*
 * Renders the product encyclopedia as two Compose screens plus the cards, tabs and dialog they
 * share. The list screen keeps the typed text, the submitted query, the picked category and a
 * retry counter as state. Any change to the last three re-runs a load through Repo.baikeList on
 * the IO dispatcher, and the resulting page drives the hot-search chips, the category tabs and
 * either a flat result list or grouped cards. The detail screen loads one model by slug in the
 * same way and lays it out as a series of cards. Both screens open FeedbackDialog and send its
 * text in a coroutine launched on the caller's scope.
 */
package com.velvinia.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.BaikeCategory
import com.velvinia.app.data.BaikeGroup
import com.velvinia.app.data.BaikeItem
import com.velvinia.app.data.BaikeListPage
import com.velvinia.app.data.BaikeModel
import com.velvinia.app.data.Repo
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads and shows a searchable list that can be filtered by category. Typing only edits input;
 * nothing reloads until search() or a hot chip copies the text into activeQ, while picking a
 * category tab changes category directly. Each load keeps the previous page until the new one
 * arrives, so the hot and category rows stay on screen during a reload and only the results area
 * shows the loading row.
 */
@Composable
fun BaikeListScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {
    // Last page returned by Repo.baikeList; it stays null until a load succeeds, so a failed first
    // load leaves it null and the error branch shows instead.
    var page by remember { mutableStateOf<BaikeListPage?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Empty means no error; a non-empty message makes the results area show ErrorBox in place of
    // results.
    var error by remember { mutableStateOf("") }
    // input is the live text field and activeQ is the trimmed query actually sent, so typing does
    // not start a request on every keystroke.
    var input by remember { mutableStateOf("") }
    var activeQ by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    // Bumped by the ErrorBox retry; because it is a LaunchedEffect key, a new value re-runs the
    // same query and category.
    var nonce by remember { mutableStateOf(0) }
    var showFB by remember { mutableStateOf(false) }

    // Clears the category so a new search spans every category. If the trimmed text equals the
    // current activeQ and category is already empty, no key changes and nothing reloads; searching
    // "H800 " twice loads only once.
    fun search() { activeQ = input.trim(); category = "" }

    // Restarts whenever the query, category or retry counter changes, and Compose cancels the
    // previous run, so a slow earlier request cannot overwrite a newer page. CancellationException
    // is rethrown so that a cancelled load is not shown as an error message.
    LaunchedEffect(activeQ, category, nonce) {
        loading = true; error = ""
        try { page = withContext(Dispatchers.IO) { Repo.baikeList(activeQ, category) } }
        catch (e: CancellationException) { throw e }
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
                    // The placeholder is drawn under the text field only while input is empty,
                    // with padding close to the field's own so the two line up.
                    if (input.isEmpty()) Text("搜型号或品牌：H800、RTX 4090、昇腾910B", color = gray3, fontSize = 11.5.sp,
                        modifier = Modifier.padding(start = 14.dp, top = 11.dp))
                    // onValueChange keeps only the first 40 characters, so pasted longer text is
                    // cut. The keyboard's Search action submits in the same way as the button.
                    BasicTextField(
                        value = input, onValueChange = { input = it.take(40) },
                        modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp),
                        textStyle = TextStyle(color = ink, fontSize = 13.sp), singleLine = true,
                        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(imeAction = androidx.compose.ui.text.input.ImeAction.Search),
                        keyboardActions = androidx.compose.foundation.text.KeyboardActions(onSearch = { search() }))
                }
                Spacer(Modifier.width(8.dp))
                Box(Modifier.height(40.dp).clip(RoundedCornerShape(20.dp)).background(brand).clickable { search() }
                    .padding(horizontal = 18.dp), contentAlignment = Alignment.Center) {
                    Text("搜索", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Shown only when the last page carried a non-empty hot list. Tapping a chip fills the
            // field and submits it at once, clearing any category.
            page?.hot?.takeIf { it.isNotEmpty() }?.let { hot ->
                Spacer(Modifier.height(10.dp)); Text("热门搜索", color = gray2, fontSize = 10.5.sp); Spacer(Modifier.height(6.dp))
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    hot.forEach { h -> Box(Modifier.height(28.dp).clip(RoundedCornerShape(14.dp)).background(Color.White)
                        .border(1.dp, line, RoundedCornerShape(14.dp)).clickable { input = h; activeQ = h; category = "" }
                        .padding(horizontal = 12.dp), contentAlignment = Alignment.Center) { Text(h, color = ink2, fontSize = 11.5.sp) } }
                }
            }
            // Tabs come from the last page's categoryCounts. Picking a tab keeps activeQ, so both
            // the query and the category are passed to the next load.
            page?.categoryCounts?.takeIf { it.isNotEmpty() }?.let { cats ->
                Spacer(Modifier.height(12.dp))
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    // page is non-null here because cats came from it. The server's "all" entry holds
                    // the whole count whatever category is picked; it is this first tab, so it is
                    // filtered out of the list below.
                    CategoryTab("全部", cats.firstOrNull { it.key == "all" }?.count ?: page!!.total, category.isEmpty()) { category = "" }
                    // Every entry other than "all" becomes a tab that is selected when its key
                    // equals category; tapping it sets category, which reloads through the effect.
                    cats.filter { it.key != "all" }.forEach { c ->
                        CategoryTab(c.label, c.count, category == c.key) { category = c.key }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // Branch order matters: loading and error are checked before page, so a page from an
            // earlier load is not shown under a new query while that query loads or after it
            // fails.
            when {
                loading -> LoadingRow("加载百科…")
                error.isNotEmpty() -> ErrorBox(error) { nonce++ }
                // Covers the state with no load running, no error and no page yet, and keeps the
                // loading look rather than an empty list.
                page == null -> LoadingRow("加载百科…")
                // A category alone is enough to enter this flat-result branch, even when the query
                // is empty.
                activeQ.isNotEmpty() || category.isNotEmpty() -> {
                    Text("共 ${page!!.total} 个结果", color = gray2, fontSize = 11.sp); Spacer(Modifier.height(8.dp))
                    // Each card adds its item's slug to state.baikeTrail on tap. An empty list
                    // shows NoBaikeResult instead, whose button opens the feedback dialog.
                    if (page!!.items.isNotEmpty()) page!!.items.forEach { it ->
                        BaikeItemCard(it) { state.baikeTrail.add(it.slug) }; Spacer(Modifier.height(8.dp)) }
                    else NoBaikeResult(activeQ) { showFB = true }
                }
                else -> {
                    // Without a query or category the page is shown as groups. If the server sent
                    // no groups the flat items are listed, and groups with no items are skipped.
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
    // The dialog is composed only while showFB is true, so its text state is dropped on close and
    // each opening starts from the prefill. Submit closes it first, then sends the text from a
    // coroutine launched on the caller's scope.
    if (showFB) FeedbackDialog(T("app.baike.feedback"), "写下型号 / 品牌或资料问题",
        onDismiss = { showFB = false },
        onSubmit = { txt -> showFB = false; scope.launch { submitListFeedback(state, txt) } })
}

/**
 * 百科型号详情页：按 slug 加载资料，展示官方信息、参数、说明、同系列、
 * 停产/替代与资料来源，并提供资料问题反馈入口。
 */
@Composable
fun BaikeDetailScreen(state: AppState, scope: CoroutineScope, slug: String, onBack: () -> Unit) {
    // Keyed on slug, so model, loading and error start fresh when a different slug is shown, and
    // the previous model's name does not stay in the top bar.
    var model by remember(slug) { mutableStateOf<BaikeModel?>(null) }
    var loading by remember(slug) { mutableStateOf(true) }
    var error by remember(slug) { mutableStateOf("") }
    // 递增即触发重新加载
    var nonce by remember { mutableStateOf(0) }
    // Unlike the cells above, this one is not keyed on slug, so its value carries over when the
    // slug changes.
    var feedbackDlg by remember { mutableStateOf(false) }
    // Context read once per composition and handed to each link click builder below.
    val ctx = LocalContext.current

    // Same load pattern as the list: it reruns on slug or retry, rethrows cancellation so a
    // superseded load does not become an error, and clears loading in finally.
    LaunchedEffect(slug, nonce) {
        loading = true; error = ""
        try {
            model = withContext(Dispatchers.IO) { fetchBaikeDetail(slug) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = e.message ?: "加载失败"
        } finally { loading = false }
    }

    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(model?.name ?: T("app.baike.title"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp)) {
            if (loading) {
                LoadingRow("加载资料…")
            } else if (error.isNotEmpty()) {
                ErrorBox(error) { nonce++ }
            } else if (model == null) {
                LoadingRow("加载资料…")
            } else {
                // model was checked non-null by this branch and is read once into m for the rest
                // of the layout.
                val m = model!!
                // Joins the non-empty parts of country and region: country A with region B gives
                // "A · B", A alone gives "A", and neither gives an empty string, which hides both
                // the location chip and the location row.
                val loc = listOf(m.country, m.region).filter { it.isNotEmpty() }.joinToString(" · ")
                Spacer(Modifier.height(10.dp))
                CardBox {
                    Text(m.name, color = ink, fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Row(
                        Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        if (m.brandLabel.isNotEmpty()) Chip(m.brandLabel, brand)
                        if (m.categoryLabel.isNotEmpty()) Chip(m.categoryLabel, gray)
                        if (loc.isNotEmpty()) Chip(loc, gray)
                        // A releaseYear of 0 or less counts as unknown and is hidden, both here
                        // and in the official-info card.
                        if (m.releaseYear > 0) Chip("${m.releaseYear} 年", gray)
                        if (m.eol) Chip("已停产", red)
                    }
                    if (m.aliases.isNotEmpty()) {
                        Spacer(Modifier.height(6.dp))
                        Text("别名：" + m.aliases.joinToString(" / "), color = gray2, fontSize = 10.5.sp)
                    }
                }
                Spacer(Modifier.height(8.dp))
                CardBox {
                    SectionHeader("官方信息")
                    // Falls back to the raw brand when there is no display label, so this row is
                    // shown even if the label is empty.
                    KVRow("厂商", m.brandLabel.ifEmpty { m.brand })
                    if (loc.isNotEmpty()) KVRow("国家/地区", loc)
                    if (m.releaseYear > 0) KVRow("发布年份", "${m.releaseYear} 年")
                    // Each official link becomes its own clickable row. OpenLinkEntry builds the
                    // click handler from the context and the link.
                    m.officialLinks.forEach { link ->
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "官网 · ${link.label}",
                            modifier = Modifier.clickable(onClick = OpenLinkEntry(ctx, link)),
                            color = brandDark, fontSize = 12.sp
                        )
                    }
                    // 没有官网链接列表时退回单一官网地址
                    if (m.officialLinks.isEmpty() && m.officialUrl.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "厂商官网",
                            modifier = Modifier.clickable(onClick = OpenOfficialSite(ctx, m)),
                            color = brandDark, fontSize = 12.sp
                        )
                    }
                }
                // Each section card from here on is emitted only when its list or text has
                // content, so a sparse model shows fewer cards.
                if (m.specs.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    CardBox {
                        SectionHeader(T("app.baike.specs"))
                        m.specs.forEach { spec -> KVRow(spec.k, spec.v, 96.dp) }
                    }
                }
                if (m.description.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    CardBox {
                        SectionHeader("产品说明")
                        m.description.forEach { s ->
                            Text(s, color = ink2, fontSize = 13.sp, lineHeight = 21.sp)
                            Spacer(Modifier.height(6.dp))
                        }
                    }
                }
                if (m.series.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    CardBox {
                        SectionHeader(T("app.baike.series"))
                        // Series rows and the successor rows below differ only in their text and
                        // their click builder, each of which receives the app state and the ref.
                        m.series.forEach { ref ->
                            Row(
                                Modifier.fillMaxWidth().clickable(onClick = AddRefToTrail(state, ref)).padding(vertical = 7.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(ref.name, color = brandDark, fontSize = 12.5.sp)
                                Spacer(Modifier.weight(1f))
                                ChevronRightIcon(gray3)
                            }
                        }
                    }
                }
                // The card appears if the model is discontinued or has successors, so a successor
                // list can show without the discontinued line.
                if (m.eol || m.successor.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    CardBox {
                        SectionHeader("停产 / 替代")
                        if (m.eol) Text("该型号已停产", color = red, fontSize = 12.sp)
                        m.successor.forEach { ref ->
                            Row(
                                Modifier.fillMaxWidth().clickable(onClick = AddSuccessorToTrail(state, ref)).padding(vertical = 7.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("替代型号：${ref.name}", color = brandDark, fontSize = 12.5.sp)
                                Spacer(Modifier.weight(1f))
                                ChevronRightIcon(gray3)
                            }
                        }
                    }
                }
                // Source rows use OpenLinkItem for their click handler, unlike the official links,
                // which use OpenLinkEntry.
                if (m.sources.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    CardBox {
                        SectionHeader("资料来源")
                        m.sources.forEach { link ->
                            Text(
                                link.label,
                                modifier = Modifier.clickable(onClick = OpenLinkItem(ctx, link)).padding(vertical = 3.dp),
                                color = gray2, fontSize = 11.sp
                            )
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
                GhostButton("反馈资料问题", Modifier.fillMaxWidth(), onClick = { feedbackDlg = true })
                Spacer(Modifier.height(6.dp))
                Text(
                    "产品百科只收录厂商官方资料，只供查询，不含交易信息。",
                    color = gray2, fontSize = 10.sp
                )
                Spacer(Modifier.height(20.dp))
            }
        }

        ToastBar(state.toast)
    }

    // Prefills the model name, or the slug if the model never loaded, followed by an empty
    // question line. The prefill alone is 7 characters plus the name, so it already meets
    // FeedbackDialog's 5-character minimum.
    if (feedbackDlg) {
        FeedbackDialog(
            "反馈资料问题",
            "写下这条资料哪里不对（例如型号、参数、来源）",
            "型号：${model?.name ?: slug}\n问题：",
            { feedbackDlg = false }
        ) { txt ->
            feedbackDlg = false
            // Closing happens before the launch, so the dialog disappears at once while
            // submitDetailFeedback runs in the caller's scope.
            scope.launch { submitDetailFeedback(state, txt) }
        }
    }
}

// Read helpers for the baike detail state cells.
private fun BaikeDetailScreenReadModel(state: MutableState<BaikeModel?>): BaikeModel? = state.value

/**
 * Each of these helpers only reads or assigns the value of the MutableState it is given and keeps
 * no state of its own.
 */
private fun BaikeDetailScreenReadFlag(state: MutableState<Boolean>): Boolean = state.value

private fun BaikeDetailScreenWriteFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun BaikeDetailScreenReadText(state: MutableState<String>): String = state.value

private fun BaikeDetailScreenReadIndex(state: MutableState<Int>): Int = state.value

private fun BaikeDetailScreenWriteIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun BaikeDetailScreenReadFlag2(state: MutableState<Boolean>): Boolean = state.value

private fun BaikeDetailScreenWriteFlag2(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Pill tab whose label is followed by its count; label "全部" with count 120 reads "全部 120".
 * Selection only changes styling. Re-tapping the selected list tab sets category to the value it
 * already has, which leaves the effect keys unchanged and does not reload.
 */
@Composable
private fun CategoryTab(label: String, count: Int, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .height(30.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(if (selected) brandWash else Color.White)
            .border(1.dp, if (selected) brand else line, RoundedCornerShape(15.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            "$label $count",
            color = if (selected) brandDark else gray2,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}

// ─── Group block ──────────────────────────────────────────────

@Composable
private fun BaikeGroupBlock(group: BaikeGroup, onOpen: (String) -> Unit) {
    Text(group.title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
    // Lays items out two per row: five items chunk into rows of 2, 2 and 1.
    val chunks = group.items.chunked(2)
    for (pair in chunks) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            for (item in pair) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Passes only the item's slug up; the caller decides what opening it does.
                    BaikeItemCard(item, { onOpen(item.slug) })
                }
            }
            // A lone last item gets a weighted spacer beside it, so it keeps half the width
            // instead of stretching across the row.
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
        Spacer(Modifier.height(10.dp))
    }
}

// Draws a single encyclopedia item card and the empty-search view with its feedback button.

@Composable
private fun BaikeItemCard(item: BaikeItem, onClick: () -> Unit) {
    // Each line is kept to a single line, cut off with an ellipsis
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 12.dp),
    ) {
        // The name and brand lines are always composed, even when brand is empty; specLine is the
        // only optional line.
        Text(
            text = item.name,
            color = ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = item.brand,
            color = brandDark,
            fontSize = 10.5.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (item.specLine.isNotEmpty()) {
            Spacer(Modifier.height(3.dp))
            Text(
                text = item.specLine,
                color = gray2,
                fontSize = 10.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(3.dp))
        // Location follows the same joining rule as the detail screen. With neither country nor
        // region, the Text below still composes with an empty string.
        val s = listOf(item.country, item.region)
            .filter { it.isNotEmpty() }
            .joinToString(" · ")
        Text(
            text = s,
            color = gray3,
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Echoes the query inside corner brackets above the empty-result text and offers a button that
 * calls onFeedback.
 */
@Composable
private fun NoBaikeResult(
    q: String,
    onFeedback: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "没找到「${q}」",
            color = ink2,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = T("app.baike.empty"),
            color = gray2,
            fontSize = 11.sp,
        )
        Spacer(Modifier.height(14.dp))
        GhostButton(T("app.baike.feedback"), onClick = onFeedback)
    }
}

// Feedback dialog: a titled dialog with a multi-line input box, a
// length-checked submit button and a cancel button.
@Composable
private fun FeedbackDialog(
    title: String, hint: String, prefill: String = "",
    onDismiss: () -> Unit, onSubmit: (String) -> Unit
) {
    // The initial text comes from prefill only when the dialog enters composition, so later
    // prefill changes do not replace what was typed.
    var value by remember { mutableStateOf(prefill) }
    // Submit is enabled only while the trimmed text is 5 to 500 characters long. "  abc  " trims
    // to 3 and stays disabled, and input is not capped, so 501 characters disables it again.
    // onSubmit receives the untrimmed value.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSubmit(value) },
                enabled = value.trim().length in 5..500
            ) { Text("提交") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title) },
        text = {
            Column {
                Box(Modifier.fillMaxWidth().height(110.dp)
                    .clip(RoundedCornerShape(8.dp)).border(1.dp, Line, RoundedCornerShape(8.dp))
                    .padding(10.dp)) {
                    // The hint sits under the field only while the value is empty, the same
                    // overlay pattern as the list search box.
                    if (value.isEmpty()) Text(hint, fontSize = 12.sp, color = Gray3)
                    BasicTextField(value, { value = it },
                        modifier = Modifier.fillMaxSize(),
                        textStyle = TextStyle(color = Ink, fontSize = 13.sp))
                }
                Spacer(Modifier.height(6.dp))
                Text("5~500 字；提交后由管理员核对（不接受用户直接编辑）", fontSize = 10.sp, color = Gray2)
            }
        }
    )
}

// Maps a feedback submission failure to a user-facing message; rate limiting is detected
// from the API error code or from hints in the server message.
internal fun feedbackErrorText(e: Exception): String {
    // A null message becomes an empty string, so the checks below never see null.
    val msg = e.message.orEmpty()
    if (e is Api.ApiException) {
        val code = e.code
        // Substring match on the error code, so any code containing RATE or 429 counts as rate
        // limiting.
        if (code.contains("RATE") || code.contains("429")) {
            return "反馈太频繁，一分钟后再试"
        }
        // Only ApiException messages are scanned for these hints. Any other exception with the
        // same wording falls through to the generic text.
        if (msg.contains("频繁") || msg.contains("稍后") || msg.contains("一分钟")) {
            return "反馈太频繁，一分钟后再试"
        }
    }
    // Blank messages get a fallback, so a failure with no message reads 反馈失败：接口暂不可用.
    val cleanMsg = msg.ifBlank { "接口暂不可用" }
    return "反馈失败：$cleanMsg"
}

// Opens a link in an external app, assuming https when no scheme is given.
internal fun openExternal(ctx: Context, url: String) {
    // An empty URL is ignored without starting anything.
    if (url.isEmpty()) return
    try {
        val uri = if (url.startsWith("http")) Uri.parse(url) else Uri.parse("https://$url")
        // Failures from parsing or from startActivity, such as no app being able to handle the
        // link, are swallowed, so a bad link does nothing instead of crashing.
        ctx.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (_: Exception) {}
}

/**
 * These setters assign directly to the given state cell's value, and Compose then recomposes
 * whatever reads that cell.
 */
private fun setListPageState(state: MutableState<BaikeListPage>, value: BaikeListPage) { state.value = value }
private fun setListQuery(state: MutableState<String>, value: String) { state.value = value }
private fun setListCategory(state: MutableState<String>, value: String) { state.value = value }
private fun setListSort(state: MutableState<String>, value: String) { state.value = value }
private fun setListTag(state: MutableState<String>, value: String) { state.value = value }
private fun setDetailModel(state: MutableState<BaikeModel?>, value: BaikeModel?) { state.value = value }
private fun setDetailText(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setFeedbackText(state: MutableState<String>, value: String) { state.value = value }
