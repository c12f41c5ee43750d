package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.BaikeGroup
import com.velvinia.app.data.BaikeItem
import com.velvinia.app.data.BaikeModel

// Read helpers for the baike detail state cells.
private fun BaikeDetailScreenReadModel(state: androidx.compose.runtime.MutableState<BaikeModel?>): BaikeModel? = state.value

private fun BaikeDetailScreenReadFlag(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun BaikeDetailScreenWriteFlag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun BaikeDetailScreenReadText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun BaikeDetailScreenReadIndex(state: androidx.compose.runtime.MutableState<Int>): Int = state.value

private fun BaikeDetailScreenWriteIndex(state: androidx.compose.runtime.MutableState<Int>, value: Int) {
    state.value = value
}

private fun BaikeDetailScreenReadFlag2(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun BaikeDetailScreenWriteFlag2(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
private fun CategoryTab(label: String, count: Int, selected: Boolean, onClick: () -> Unit) {
    // The corner radius is half the 30dp height, so the tab ends are fully round.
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
        // The count is shown after the label with a single space, as in "label 4".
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
    // Items are laid out two per row; five items give rows of 2, 2 and 1.
    val chunks = group.items.chunked(2)
    for (pair in chunks) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            for (item in pair) {
                // Equal weights split the row width evenly between the two cards after the 10dp
                // gap.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    BaikeItemCard(item, { onOpen(item.slug) })
                }
            }
            // With an odd item count the last row holds one card, so this spacer takes the second
            // weighted slot and keeps that card at half width instead of stretching it across the
            // row.
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
        // This gap also follows the last row.
        Spacer(Modifier.height(10.dp))
    }
}
