package com.velvinia.app.ui

import android.content.Context
import com.velvinia.app.data.BaikeLink

/**
 * Same action as OpenLinkItem: openExternal with link.url when invoked.
 */
private class OpenLinkEntry(private val ctx: Context, private val link: BaikeLink) : () -> Unit {
    override fun invoke() = ctx.openExternal(link.url)
}
