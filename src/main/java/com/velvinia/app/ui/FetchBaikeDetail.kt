/*
 * Suspends while the repository loads the full baike model for the given slug.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.BaikeModel
import com.velvinia.app.data.Repo

suspend fun fetchBaikeDetail(slug: String): BaikeModel =
    Repo.baikeDetail(slug)
