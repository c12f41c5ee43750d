package com.velvinia.app.ui

import com.velvinia.app.data.Repo
import org.json.JSONObject

/** Load the membership info. */
internal suspend fun loadMembership(): JSONObject {
    return Repo.membership()
}
