package com.velvinia.app.ui

import com.velvinia.app.data.Api

/** /m/invite/poster.png?code= —— 下载邀请海报 PNG（与"保存海报"同源，作分享图）。 */
fun downloadSharePoster(code: String): ByteArray =
    Api.webDownload("/m/invite/poster.png?code=" + code)
