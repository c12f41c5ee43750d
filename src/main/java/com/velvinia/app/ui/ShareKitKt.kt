@file:JvmName("ShareKitKt")

package com.velvinia.app.ui

import android.content.Context

/** 一键保存 + 分享 */
fun shareImageActions(ctx: Context, bytes: ByteArray, prefix: String): Boolean =
  ShareKit.saveThenShare(ctx, bytes, prefix)
