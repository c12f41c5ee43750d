package com.velvinia.app.ui

import com.velvinia.app.data.Api

/** Encode the picked image to a data: URL. */
internal suspend fun encodeDataUrl(bytes: ByteArray): String? {
    return Api.toDataUrl(bytes)
}
