package com.velvinia.app.ui

import com.velvinia.app.data.Repo

/** Uploads the data URL and returns the resulting image URL. */
internal suspend fun uploadImageUrl(dataUrl: String): String {
    return Repo.uploadImage(dataUrl)
}
