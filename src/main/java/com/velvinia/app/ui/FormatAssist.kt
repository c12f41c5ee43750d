/*
 * Keeps the Compose-observable state for offering to tidy pasted long text. onTextChanged decides
 * when the hint appears, and clear resets everything. Each field is backed by mutableStateOf, so
 * UI that reads it recomposes on every write.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 长文本格式化的状态包。
 */
internal class FormatAssist {
    var hintVisible by mutableStateOf(false)   // 粘贴后列出「识别并整理文本」
    var formatting by mutableStateOf(false)    // 请求进行中
    var undoVisible by mutableStateOf(false)   // 显示「整理完成，撤销」
    var original by mutableStateOf("")         // 整理前快照（撤销恢复、整理结果不得丢失）
    var suppressNext by mutableStateOf(false)  // 跳过下一次监听（避免程序回填误触发）
    var suppressedFor by mutableStateOf("")    // 用户已撤销的整理结果；文字实际变化后自动清空

    /**
     * 文本输入监听：仅判为粘贴时才提示。
     */
    fun onTextChanged(old: String, new: String) {
        if (suppressNext) { suppressNext = false; return }   // 程序写入（回填/粘贴）跳过本次监听
        if (new == old) return                                  // 无文字变动（仅光标移动等）
        // 使用者已手动撤销时，完全相同的整理结果不得自动弹回；文字后来真实变化后恢复提示能力。
        if (suppressedFor.isNotEmpty() && suppressedFor == new) return
        // Reaching this line means the text differs from any undone result, so the suppression
        // ends. For example, undoing to X leaves suppressedFor as X, and a later edit to Y clears
        // it.
        suppressedFor = ""
        // This method only ever turns the hint on; within this class, only clear turns it back
        // off.
        if (looksLikePaste(old, new)) hintVisible = true
    }

    /**
     * Resets all six fields to their initial values, including suppressedFor, so a previously
     * undone result can be offered again.
     */
    fun clear() {
        hintVisible = false; formatting = false; undoVisible = false
        original = ""; suppressNext = false; suppressedFor = ""
    }
}
