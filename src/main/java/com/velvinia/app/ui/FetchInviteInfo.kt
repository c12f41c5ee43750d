package com.velvinia.app.ui

import com.velvinia.app.data.Repo
import org.json.JSONObject

/** 获取邀请信息。 */
fun fetchInviteInfo(): JSONObject = Repo.inviteInfo()
