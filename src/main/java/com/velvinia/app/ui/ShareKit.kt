/*
 * Writes PNG bytes to the shared Pictures album and opens the system share sheet for them.
 * saveToGallery uses MediaStore on Android Q and later and a direct file write plus a media scan
 * before that. If either path throws, it falls back to the app's own pictures or cache directory.
 * shareImage writes its own copy under cache/share and exposes it through a FileProvider.
 * saveThenShare runs both in that order and reports only the save result.
 */
package com.velvinia.app.ui

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** 图片：保存到相册 + 系统分享 */
object ShareKit {

  /**
   * Names files by prefix and current millis, e.g. prefix "velvinia" at millis 1234 gives
   * "velvinia_1234.png"; two calls in the same millisecond produce the same name.
   */
  private fun fileName(prefix: String) = "${prefix}_${System.currentTimeMillis()}.png"

  /** 保存 PNG 到系统相册（Pictures/示例相册） */
  fun saveToGallery(ctx: Context, bytes: ByteArray, prefix: String = "velvinia"): Boolean {
    val name = fileName(prefix)
    return try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val cv = ContentValues().apply {
          put(MediaStore.Images.Media.DISPLAY_NAME, name)
          put(MediaStore.Images.Media.MIME_TYPE, "image/png")
          put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/示例相册")
        }
        // When insert yields null, the function returns false right away, and the app-directory
        // fallback is not tried.
        val uri = ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv) ?: return false
        ctx.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
        true
      } else {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "示例相册")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, name)
        file.writeBytes(bytes)
        // 让系统扫描到相册
        MediaScannerConnection.scanFile(ctx, arrayOf(file.absolutePath), null, null)
        true
      }
    } catch (_: Exception) {
      // 出错时退回到应用专属目录
      try {
        // getExternalFilesDir can return null when external storage is unavailable, so cacheDir is
        // used instead.
        val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: ctx.cacheDir
        val file = File(dir, name)
        if (!dir.exists()) dir.mkdirs()
        file.writeBytes(bytes)
        true
      } catch (_: Exception) { false }
    }
  }

  /** 系统分享 */
  fun shareImage(ctx: Context, bytes: ByteArray, prefix: String = "velvinia") {
    try {
      val dir = File(ctx.cacheDir, "share").apply { mkdirs() }
      val file = File(dir, fileName(prefix))
      file.writeBytes(bytes)
      // The authority must match a FileProvider declared as packageName plus ".fileprovider" whose
      // paths cover cache/share; otherwise getUriForFile throws and the catch below drops the
      // share silently.
      val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
      val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets the chosen receiving app open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
      ctx.startActivity(Intent.createChooser(send, "分享图片"))
    } catch (_: Exception) {}
  }

  /** 既保存又分享（一并执行，先保存再分享） */
  fun saveThenShare(ctx: Context, bytes: ByteArray, prefix: String): Boolean {
    // The share step runs whether or not saving succeeded, and it writes its own separate copy of
    // the bytes.
    val ok = saveToGallery(ctx, bytes, prefix)
    shareImage(ctx, bytes, prefix)
    return ok
  }
}

/** 一键保存 + 分享 */
fun shareImageActions(ctx: Context, bytes: ByteArray, prefix: String): Boolean =
  ShareKit.saveThenShare(ctx, bytes, prefix)
