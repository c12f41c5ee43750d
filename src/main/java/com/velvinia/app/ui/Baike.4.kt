package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.velvinia.app.data.BaikeItem
import com.velvinia.app.data.T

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
        // The spacer sits inside the check, so an empty spec line leaves no extra 3dp gap.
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
        // This spacer and the text below are always drawn, even when both location parts are
        // empty.
        Spacer(Modifier.height(3.dp))
        // Empty parts are dropped so no stray separator shows. For example, country "X" with an
        // empty region gives "X", and two empty parts give "".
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

@Composable
private fun NoBaikeResult(
    q: String,
    onFeedback: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The query is shown exactly as given, inside corner brackets, with no trimming or length
        // limit.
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
        // The button does nothing itself and only calls the caller's onFeedback.
        GhostButton(T("app.baike.feedback"), onClick = onFeedback)
    }
}
