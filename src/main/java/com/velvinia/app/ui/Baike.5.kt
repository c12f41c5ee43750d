package com.velvinia.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Feedback dialog: a titled dialog with a multi-line input box, a
// length-checked submit button and a cancel button.
@Composable
private fun FeedbackDialog(
    title: String, hint: String, prefill: String = "",
    onDismiss: () -> Unit, onSubmit: (String) -> Unit
) {
    // The remember has no key, so prefill only seeds the first composition; a later prefill change
    // does not reset the typed text.
    var value by remember { mutableStateOf(prefill) }
    // Submit enables only when the trimmed length is 5..500 ("  abcd  " counts 4 and stays
    // disabled), but onSubmit receives the untrimmed value.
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
                    // Drawn before the field so the field sits on top; it vanishes on the first
                    // character, even a space.
                    if (value.isEmpty()) Text(hint, fontSize = 12.sp, color = Gray3)
                    BasicTextField(value, { value = it },
                        modifier = Modifier.fillMaxSize(),
                        textStyle = TextStyle(color = Ink, fontSize = 13.sp))
                }
                Spacer(Modifier.height(6.dp))
                // This note repeats the 5..500 bound, so keep it in step with the enabled check.
                Text("5~500 字；提交后由管理员核对（不接受用户直接编辑）", fontSize = 10.sp, color = Gray2)
            }
        }
    )
}
