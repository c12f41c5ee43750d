/*
 * Sends a report for a listing on the IO dispatcher, then shows a toast and closes the page on
 * success, or shows a readable error toast on failure.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import com.velvinia.app.data.Listing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitReport(
    state: AppState,
    onBack: () -> Unit,
    listing: Listing,
    reason: MutableState<String>,
    detail: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        withContext(Dispatchers.IO) {
            submitReport(
                listing = listing,
                reasonState = reason,
                detailState = detail
            )
        }
        state.toast = "已提交，我们会尽快处理"
        // Only reached when submitReport did not throw; on error the page stays open.
        onBack()
    } catch (e: Exception) {
        state.toast = Api.friendlyError(e)
    } finally {
        // Cleared in finally, so the busy flag is reset whether the submission succeeds or throws.
        busy.value = false
    }
}
