package com.velvinia.app.ui

import com.velvinia.app.data.Repo
import org.json.JSONObject

/**
 * Passes editId, straight to Repo.editDraft.
 */
internal fun livePublishEditDraft(editId: Int): JSONObject {
    return Repo.editDraft(editId)
}
