package com.velvinia.app.ui

import com.velvinia.app.data.Api

/** /m/invite/poster.png?code= —— 下载邀请海报 PNG（IO 线程调用）。 */
fun downloadInvitePoster(code: String): ByteArray =
    Api.webDownload("/m/invite/poster.png?code=" + code)
