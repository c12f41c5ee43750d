package com.velvinia.app.ui

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun livePublishLoadDetail(state: AppState, lid: Int, ctx: Context) {
    try {
        // Repo is queried on IO; detail is then set on the calling dispatcher.
        state.detail = withContext(Dispatchers.IO) {
            livePublishLoadListing(lid)
        }
    } catch (_: Exception) {
        // Loading the listing failed: show the web detail page instead
        livePublishOpenWebDetail(ctx, state, lid)
    }
}
