/*
 * Stores the chosen reason key, so a new pick replaces the previous one.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

/** 单选上报原因。 */
fun selectReportReason(reasonState: MutableState<String>, key: String) {
    reasonState.value = key
}
