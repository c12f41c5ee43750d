package com.velvinia.app.ui

import com.velvinia.app.data.Api
import com.velvinia.app.data.Listing

/** 下载服务端生成的分享海报图片。 */
fun posterBytes(post: Listing): ByteArray = Api.webDownload("/m/share/${post.id}/poster.png")
