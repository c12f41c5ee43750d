package com.velvinia.app.ui

import com.velvinia.app.data.FormatResult
import com.velvinia.app.data.Repo

/** Network: format the listing description. */
internal suspend fun formatPublishText(current: String): FormatResult {
    // The description is sent as given; nothing is trimmed here, unlike publishing.
    return Repo.formatText(current)
}
