package com.velvinia.app.ui

import android.content.Context
import android.net.Uri

/** Read raw picked-image bytes from the content URI; empty if it can't be opened. */
internal suspend fun readImageBytes(ctx: Context, uri: Uri): ByteArray {
    // The stream is closed even if reading throws; a null stream gives zero bytes.
    return ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
}
