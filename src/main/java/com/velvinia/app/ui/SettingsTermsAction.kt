/*
 * Points AppState's web URL and title at the terms page, using a localized title.
 */
package com.velvinia.app.ui

import android.content.Context
import com.velvinia.app.data.T

internal class SettingsTermsAction(
    private val state: AppState,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        state.webUrl = termsUrl(ctx)
        state.webTitle = T("settings.terms")
    }
}
