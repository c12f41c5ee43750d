package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo

import org.json.JSONObject

// 移除该条目
suspend fun myListPageRemove(item: Listing): JSONObject = Repo.removeListing(item.id)
