package com.velvinia.app.ui

import com.velvinia.app.data.NoticePage
import com.velvinia.app.data.Repo

// 拉取通知列表
suspend fun msgPageNotifications(tab: String): NoticePage = Repo.notifications(tab)
