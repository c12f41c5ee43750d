package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.BaikeModel
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 百科型号详情页：按 slug 加载资料，展示官方信息、参数、说明、同系列、
 * 停产/替代与资料来源，并提供资料问题反馈入口。
 */
@Composable
fun BaikeDetailScreen(state: AppState, scope: CoroutineScope, slug: String, onBack: () -> Unit) {
    // Keyed on slug, so the model, loading flag and error reset whenever another slug is shown;
    // the feedback dialog flag and nonce are not keyed and carry over.
    var model by remember(slug) { mutableStateOf<BaikeModel?>(null) }
    var loading by remember(slug) { mutableStateOf(true) }
    var error by remember(slug) { mutableStateOf("") }
    // 递增即触发重新加载
    var nonce by remember { mutableStateOf(0) }
    var feedbackDlg by remember { mutableStateOf(false) }
    val ctx = LocalContext.current

    // A change to slug or nonce restarts this block and cancels the load still running for the
    // previous key.
    LaunchedEffect(slug, nonce) {
        // Clearing the error here lets a retry show the loading row again instead of the old
        // error.
        loading = true; error = ""
        try {
            // The model is assigned only when the load returns; a thrown exception leaves it as it
            // was.
            model = withContext(Dispatchers.IO) { baikeDetailLoad(slug) }
        } catch (e: Exception) {
            // Exceptions without a message still produce a non-empty error, so the error branch
            // below is taken.
            error = e.message ?: "加载失败"
        } finally { loading = false }
    }

    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(model?.name ?: T("app.baike.title"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp)) {
            if (loading) {
                LoadingRow("加载资料…")
            } else if (error.isNotEmpty()) {
                // Retry bumps the nonce, which restarts the load effect for the same slug.
                ErrorBox(error) { nonce++ }
            } else if (model == null) {
                LoadingRow("加载资料…")
            } else {
                // model is a delegated var, so it cannot be smart-cast; the branch above already
                // excluded null.
                val m = model!!
                // Empty parts are dropped, e.g. country "A" and region "" give "A", while both set
                // give "A · B".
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
                        // A release year of zero or less is not shown, here or in the official
                        // info card.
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
                    // Falls back to the raw brand when no display label is set.
                    KVRow("厂商", m.brandLabel.ifEmpty { m.brand })
                    if (loc.isNotEmpty()) KVRow("国家/地区", loc)
                    if (m.releaseYear > 0) KVRow("发布年份", "${m.releaseYear} 年")
                    m.officialLinks.forEach { link ->
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "官网 · ${link.label}",
                            modifier = Modifier.clickable { openUrl(ctx, link.url) },
                            color = brandDark, fontSize = 12.sp
                        )
                    }
                    // 没有官网链接列表时退回单一官网地址
                    if (m.officialLinks.isEmpty() && m.officialUrl.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "厂商官网",
                            modifier = Modifier.clickable { openUrl(ctx, m.officialUrl) },
                            color = brandDark, fontSize = 12.sp
                        )
                    }
                }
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
                        m.series.forEach { ref ->
                            Row(
                                Modifier.fillMaxWidth().clickable { state.openBaike(ref.slug) }.padding(vertical = 7.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(ref.name, color = brandDark, fontSize = 12.5.sp)
                                Spacer(Modifier.weight(1f))
                                ChevronRightIcon(gray3)
                            }
                        }
                    }
                }
                // The card appears if the model is discontinued, has successors, or both.
                if (m.eol || m.successor.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    CardBox {
                        SectionHeader("停产 / 替代")
                        if (m.eol) Text("该型号已停产", color = red, fontSize = 12.sp)
                        m.successor.forEach { ref ->
                            Row(
                                Modifier.fillMaxWidth().clickable { state.openBaike(ref.slug) }.padding(vertical = 7.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("替代型号：${ref.name}", color = brandDark, fontSize = 12.5.sp)
                                Spacer(Modifier.weight(1f))
                                ChevronRightIcon(gray3)
                            }
                        }
                    }
                }
                if (m.sources.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    CardBox {
                        SectionHeader("资料来源")
                        m.sources.forEach { link ->
                            Text(
                                link.label,
                                modifier = Modifier.clickable { openUrl(ctx, link.url) }.padding(vertical = 3.dp),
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

        // Kept outside the scrolling column so the toast stays visible regardless of scroll
        // position.
        ToastBar(state.toast)
    }

    if (feedbackDlg) {
        FeedbackDialog(
            "反馈资料问题",
            "写下这条资料哪里不对（例如型号、参数、来源）",
            "型号：${model?.name ?: slug}\n问题：",
            { feedbackDlg = false }
        ) { txt ->
            feedbackDlg = false
            scope.launch { state.sendFeedback(txt) }
        }
    }
}
