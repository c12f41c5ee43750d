/*
 * Click callback that passes the model's official URL and the captured context to openExternal
 * when invoked.
 */
package com.velvinia.app.ui

import android.content.Context
import com.velvinia.app.data.BaikeModel

internal class OpenOfficialSite(private val ctx: Context, private val m: BaikeModel) : () -> Unit {
    override fun invoke() = openExternal(ctx, m.officialUrl)
}
