package com.velvinia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.velvinia.app.data.Api
import com.velvinia.app.data.Listing
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 信息详情页的状态读写。
internal fun setShowContact(showContact: MutableState<Boolean>, value: Boolean) { showContact.value = value }
internal fun setShowContactUpsell(showContactUpsell: MutableState<Boolean>, value: Boolean) { showContactUpsell.value = value }
internal fun setRevealPhone(revealPhone: MutableState<String>, value: String) { revealPhone.value = value }
internal fun getRevealPhone(revealPhone: MutableState<String>): String = revealPhone.value
internal fun setRevealWechat(revealWechat: MutableState<String>, value: String) { revealWechat.value = value }
internal fun setRevealing(revealing: MutableState<Boolean>, value: Boolean) { revealing.value = value }
internal fun setFav(fav: MutableState<Boolean>, value: Boolean) { fav.value = value }
internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }
internal fun setShowShare(showShare: MutableState<Boolean>, value: Boolean) { showShare.value = value }

// 信息详情页：整条信息、首图与大图、收藏、查看联系方式（非会员弹开通会员）、分享、举报。
@Composable
fun LiveDetailScreen(state: AppState, scope: CoroutineScope, post: Listing, onBack: () -> Unit) {
    val ctx = LocalContext.current
    var full by remember(post.id) { mutableStateOf(post) }
    var image by remember(post.id) { mutableStateOf<ImageBitmap?>(null) }
    val showImage = remember { mutableStateOf(false) }
    val showContact = remember { mutableStateOf(false) }
    val showContactUpsell = remember { mutableStateOf(false) }
    val revealPhone = remember { mutableStateOf("") }
    val revealWechat = remember { mutableStateOf("") }
    val revealing = remember { mutableStateOf(false) }
    val fav = remember(post.id) { mutableStateOf(post.id in state.favoriteIds) }
    val busy = remember { mutableStateOf(false) }
    val showShare = remember { mutableStateOf(false) }

    LaunchedEffect(post.id) {
        try { full = withContext(Dispatchers.IO) { liveDetailFull(post) } } catch (e: Exception) { state.toast = Api.friendlyError(e) }
        full.images.firstOrNull()?.let { image = loadRemoteImage(it) }
    }

    val p = full
    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.list.detail_title"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp)) {
            image?.let {
                Image(it, null, Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp))
                    .clickable { showImage.value = true }, contentScale = ContentScale.Crop)
                Spacer(Modifier.height(8.dp))
            }
            CardBox {
                Chip(p.kindLabel, kindOf(p.kind)?.color ?: brand)
                Spacer(Modifier.height(8.dp))
                Text(p.title, color = ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(priceLine(p.priceText, p.shownUnit()), color = red, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                val left = when (p.status) { "expired" -> T("app.list.expired"); "removed" -> T("app.list.removed")
                    else -> T("app.list.remaining_hours").format(p.expiresInHours) }
                Text("$left · 浏览 ${p.views}", color = gray2, fontSize = 11.sp)
            }
            Spacer(Modifier.height(8.dp))
            CardBox {
                KVRow("分类", p.categoryLabel); KVRow("地区", p.regionLabel); KVRow("成色", p.conditionLabel)
                KVRow("数量", "${p.quantity}"); KVRow("编号", p.code); KVRow("发布人", p.sellerName)
            }
            Spacer(Modifier.height(8.dp))
            CardBox { Text(p.description, color = ink2, fontSize = 13.sp, lineHeight = 21.sp) }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GhostButton(T("app.list.share")) { setShowShare(showShare, true) }
                GhostButton(T("app.list.report")) { state.reportTarget = p }
            }
        }
        Row(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.clickable(enabled = !busy.value) { setBusy(busy, true); scope.launch { toggleFavorite(state, p, fav, busy) } }
                .padding(horizontal = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                HeartIcon(if (fav.value) red else gray, filled = fav.value)
                Text(if (fav.value) T("app.list.favorited") else T("app.list.favorite"), color = gray, fontSize = 10.sp)
            }
            Spacer(Modifier.width(10.dp))
            PrimaryButton(if (p.isOwner) T("detail.reveal.own") else T("detail.reveal"), Modifier.weight(1f), enabled = !revealing.value) {
                setRevealing(revealing, true)
                scope.launch { revealContact(state, p, revealPhone, revealWechat, showContact, showContactUpsell, revealing) }
            }
        }
        ToastBar(state.toast)
    }

    if (showContact.value) AlertDialog(onDismissRequest = HideContactAction(showContact),
        confirmButton = { TextButton(onClick = HideContactAction(showContact)) { Text(T("app.common.close")) } },
        title = { Text(T("app.list.contact")) },
        text = { Column {
            Text(T("app.list.contact_once"), color = gray2, fontSize = 11.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("手机：${revealPhone.value}", Modifier.weight(1f)); TextButton(onClick = DialPhone(ctx, state, revealPhone)) { Text("拨打") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("微信：${revealWechat.value}", Modifier.weight(1f)); TextButton(onClick = CopyWechatAction(ctx, state, revealWechat)) { Text(T("app.common.copy")) }
            }
        } })
    if (showContactUpsell.value) AlertDialog(onDismissRequest = LiveDetailHideUpsell(showContactUpsell),
        confirmButton = { TextButton(onClick = LiveDetailMembershipOpen(state, showContactUpsell)) { Text(T("app.member.open")) } },
        dismissButton = { TextButton(onClick = LiveDetailHideUpsell(showContactUpsell)) { Text(T("app.common.cancel")) } },
        title = { Text(T("app.member.title")) }, text = { Text(T("app.list.contact_member_only")) })
    if (showShare.value) AlertDialog(onDismissRequest = { setShowShare(showShare, false) },
        confirmButton = { TextButton(onClick = ShareLinkAction(ctx, p, showShare)) { Text("分享链接") } },
        dismissButton = { TextButton(onClick = SharePosterClick(scope, showShare, state, ctx, p)) { Text("分享海报") } },
        title = { Text(T("app.list.share")) })
    if (showImage.value) image?.let {
        Dialog(onDismissRequest = LiveDetailShowImageReset(showImage)) {
            Image(it, null, Modifier.fillMaxWidth().clickable(onClick = LiveDetailShowImageReset(showImage)), contentScale = ContentScale.Fit)
        }
    }
}

/** 举报原因：键交给服务端，名字给人看。 */
private val REPORT_REASONS = listOf(
    "fake" to "虚假信息", "fraud" to "涉嫌诈骗", "price" to "价格不实",
    "contact" to "联系方式无效", "sold" to "已成交或已失效", "other" to "其他",
)

// 举报页：选原因、写补充说明后提交。
@Composable
fun ReportScreen(state: AppState, scope: CoroutineScope, listing: Listing, onBack: () -> Unit) {
    val reason = remember { mutableStateOf("") }
    val detail = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.list.report"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp)) {
            CardBox {
                Text(listing.title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                SectionHeader("举报原因")
                REPORT_REASONS.forEach { (key, label) ->
                    Row(Modifier.fillMaxWidth().clickable { selectReportReason(reason, key) }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = reason.value == key, onClick = null)
                        Text(label, color = ink, fontSize = 13.sp, modifier = Modifier.padding(vertical = 10.dp))
                    }
                }
                Spacer(Modifier.height(6.dp))
                LabeledInput("补充说明（选填，最多 200 字）", detail.value, { updateDetail(detail, it) })
            }
            Spacer(Modifier.height(8.dp))
            Text(T("app.rules.report_hint"), color = gray2, fontSize = 11.sp)
            Spacer(Modifier.height(16.dp))
            PrimaryButton(T("app.common.submit"), Modifier.fillMaxWidth(), enabled = !busy.value) {
                busy.value = true
                scope.launch { submitReport(state, onBack, listing, reason, detail, busy) }
            }
        }
        ToastBar(state.toast)
    }
}
