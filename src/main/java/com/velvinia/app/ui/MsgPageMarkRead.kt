package com.velvinia.app.ui

import com.velvinia.app.data.Notice
import com.velvinia.app.data.Repo

import org.json.JSONObject

// 标记已读（IO）
suspend fun msgPageMarkRead(msg: Notice): JSONObject = Repo.markRead(msg.id)
