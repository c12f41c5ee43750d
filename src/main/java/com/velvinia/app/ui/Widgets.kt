/*
 * Small composables reused across screens. None of them keeps remembered state: each takes plain
 * values and callbacks, and decisions such as ToastBar's empty check are made inside the widget,
 * so callers can pass raw state. Both button kinds use one enabled flag that controls both tap
 * handling and colours.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.T

// 各页共用的小部件：顶栏、加载行、错误框、提示条、卡片、标签、键值行、按钮、输入框。

@Composable
fun TopBar(title: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().height(48.dp).background(Color.White).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 40dp round tap target is clipped before clickable, so the ripple stays round. The
        // semantics label gives this icon-only button a spoken name.
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).clickable(onClick = onBack)
                .semantics { contentDescription = T("app.common.back") },
            contentAlignment = Alignment.Center,
        ) { BackIcon(ink) }
        // maxLines = 1 keeps a long title from growing the fixed 48dp bar.
        Text(title, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
fun LoadingRow(text: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 24.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
        // An 18dp spinner with a 2dp stroke, sized to sit in line with the 12sp text.
        CircularProgressIndicator(Modifier.size(18.dp), color = brand, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text(text, color = gray2, fontSize = 12.sp)
    }
}

@Composable
fun ErrorBox(message: String, onRetry: () -> Any?) {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = red, fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        // Wrapping the call adapts the Any? callback to the Unit callback GhostButton expects.
        GhostButton(T("app.common.retry"), onClick = { onRetry() })
    }
}

/** 页面底部的提示条；toast 为空时不占位（由根界面过一会儿清空）。 */
@Composable
fun ToastBar(toast: String) {
    // Returning early means an empty toast takes no space in the layout.
    if (toast.isEmpty()) return
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        Text(toast, color = Color.White, fontSize = 13.sp,
            modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(ink.copy(alpha = 0.86f))
                .padding(horizontal = 16.dp, vertical = 9.dp))
    }
}

@Composable
fun CardBox(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier is applied first, so its size or padding sits outside the card's clip,
    // white background and 14dp inner padding.
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).padding(14.dp), content = content)
}

@Composable
fun Chip(text: String, color: Color) {
    Text(text, color = color, fontSize = 11.sp,
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(color.copy(alpha = 0.1f))
            .padding(horizontal = 8.dp, vertical = 3.dp))
}

@Composable
fun KVRow(key: String, value: String, keyWidth: Dp = 72.dp) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(key, color = gray2, fontSize = 12.sp, modifier = Modifier.width(keyWidth))
        Text(value, color = ink, fontSize = 12.sp)
    }
}

@Composable
fun SectionHeader(title: String) {
    Text(title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
}

@Composable
fun GhostButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    Box(
        modifier.height(38.dp).clip(RoundedCornerShape(19.dp)).background(Color.White)
            .border(1.dp, if (enabled) brand else line, RoundedCornerShape(19.dp))
            .clickable(enabled = enabled, onClick = onClick).padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = if (enabled) brandDark else gray3, fontSize = 13.sp) }
}

@Composable
fun PrimaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    Box(
        modifier.height(44.dp).clip(RoundedCornerShape(22.dp)).background(if (enabled) brand else gray3)
            .clickable(enabled = enabled, onClick = onClick).padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
}

/** 带标题的单行输入框；标题也是输入框的无障碍描述。 */
@Composable
fun LabeledInput(label: String, value: String, onValue: (String) -> Unit, isPassword: Boolean = false) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = gray2, fontSize = 11.sp)
        Spacer(Modifier.height(6.dp))
        // The padding is applied after the border, so the text keeps its distance from the rounded
        // edge. Passing label to semantics lets screen readers name the field.
        BasicTextField(
            value = value, onValueChange = onValue, singleLine = true,
            textStyle = TextStyle(color = ink, fontSize = 14.sp),
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, line, RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 11.dp).semantics { contentDescription = label },
        )
    }
}
