/*
 * Carries formatted text, a changed flag, and elapsed milliseconds.
 */
package com.velvinia.app.data

data class FormatResult(
    val text: String,             // 格式化后的文本
    val changed: Boolean,         // 文本是否有改动
    val elapsedMs: Long,
)
