package com.velvinia.app.ui

import com.velvinia.app.data.Notice
import com.velvinia.app.data.Repo

import org.json.JSONObject

// 删除通知（IO）
suspend fun msgPageDeleteNotice(msg: Notice): JSONObject = Repo.deleteNotice(msg.id)
