/*
 * Points AppState's web URL and title at the privacy page, using a localized title.
 */
package com.velvinia.app.ui

import android.content.Context
import com.velvinia.app.data.T

internal class SettingsPrivacyAction(
    private val state: AppState,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        state.webUrl = privacyUrl(ctx)
        state.webTitle = T("settings.privacy")
    }
}
