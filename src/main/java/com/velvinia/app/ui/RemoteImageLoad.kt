/*
 * Downloads an image on the IO dispatcher and decodes it into a Compose bitmap.
 */
package com.velvinia.app.ui

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.velvinia.app.data.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/** Small coil-free remote image load; returns null on any failure. */
internal suspend fun loadRemoteImage(url: String): ImageBitmap? = withContext(Dispatchers.IO) {
    try {
        // The URL is first passed through the API's media mapping; connecting waits up to 8 s and
        // reading up to 15 s.
        val conn = (URL(Api.mediaUrl(url)).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000; readTimeout = 15000
        }
        // The body is read in full before decoding, and bytes that do not decode give null.
        conn.inputStream.use { ins -> ins.readBytes() }.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    } catch (e: Exception) { null }
}
