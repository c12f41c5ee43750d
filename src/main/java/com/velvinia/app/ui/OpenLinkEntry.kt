/*
 * Click callback that passes the captured link's URL and context to openExternal each time it is
 * invoked.
 */
package com.velvinia.app.ui

import android.content.Context
import com.velvinia.app.data.BaikeLink

internal class OpenLinkEntry(private val ctx: Context, private val link: BaikeLink) : () -> Unit {
    override fun invoke() = openExternal(ctx, link.url)
}
