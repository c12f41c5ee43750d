package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

/** Action that selects a period of one month. */
internal fun monthsOneAction(months: MutableState<Int>): () -> Unit = {
    months.value = 1
}
