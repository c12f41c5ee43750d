/*
 * Reads the query and category state values at call time, not at construction, and suspends while
 * the repository returns the matching list page.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.BaikeListPage
import com.velvinia.app.data.Repo

suspend fun fetchBaikeList(activeQ: MutableState<String>, category: MutableState<String>): BaikeListPage =
    Repo.baikeList(activeQ.value, category.value)
