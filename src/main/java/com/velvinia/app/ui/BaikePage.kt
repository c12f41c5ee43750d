/*
 * Loads a baike list page for query q on the IO dispatcher, three entries per page.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.BaikeListPage
import com.velvinia.app.data.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun baikePage(q: String): BaikeListPage =
    withContext(Dispatchers.IO) { Repo.baikeList(q = q, pageSize = 3) }
