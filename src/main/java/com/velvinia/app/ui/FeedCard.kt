package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Listing
import com.velvinia.app.data.T

/** 信息卡片：类别、标题、参数、价格、地区与剩余时间、发布人。 */
@Composable
fun FeedCard(post: Post, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp).clip(RoundedCornerShape(12.dp))
            .background(Color.White).clickable(onClick = onClick).padding(horizontal = 13.dp, vertical = 12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Chip(post.kind.short, post.kind.color)
            Spacer(Modifier.width(8.dp))
            Text(post.title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2,
                overflow = TextOverflow.Ellipsis)
        }
        if (post.params.isNotEmpty()) {
            Spacer(Modifier.height(5.dp))
            Text(post.params, color = gray, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(priceLine(post.price, post.unit), color = red, fontSize = 15.sp,
                fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            val meta = listOf(post.city, post.timeAgo, T("app.list.remaining_hours").format(post.remainHours), post.sellerName)
            Text(meta.filter { it.isNotEmpty() }.joinToString(" · "), color = gray2, fontSize = 10.5.sp)
        }
    }
}

/** 服务端信息的卡片：换成 [Post] 交给 [FeedCard]。 */
@Composable
fun LiveFeedCard(post: Listing, onClick: () -> Unit) {
    val kind = kindOf(post.kind) ?: Kind.SELL
    val params = listOf(post.categoryLabel, post.conditionLabel, "${post.quantity} 件").filter { it.isNotEmpty() }
    FeedCard(
        Post(post.id, kind, post.regionLabel, "", post.title, params.joinToString(" · "), post.priceText,
            post.shownUnit(), post.expiresInHours,
            post.sellerName, post.images.firstOrNull()),
        onClick,
    )
}

/** 价格一行：有单位时为「¥ 价格/单位」，面议等没有单位的原样显示。 */
internal fun priceLine(price: String, unit: String): String = if (unit.isEmpty()) price else "¥ $price/$unit"

/** 面议的信息不显示价格单位。 */
internal fun Listing.shownUnit(): String = if (priceText == T("app.list.price_negotiable")) "" else priceUnitLabel
