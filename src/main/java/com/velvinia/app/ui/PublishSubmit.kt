package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Submits the publish form: saves the listing being edited, or creates a new
 * one and records its id, code and kind label.
 *
 * - Errors are shown as a toast.
 * - [submitting] is cleared in every case.
 */
internal suspend fun submitPublish(
    editId: Int?,
    state: AppState,
    onClose: () -> Unit,
    scope: CoroutineScope,
    price: MutableState<String>,
    quantity: MutableState<String>,
    kind: MutableState<String>,
    desc: MutableState<String>,
    category: MutableState<String>,
    region: MutableState<String>,
    brand: MutableState<String>,
    model: MutableState<String>,
    condition: MutableState<String>,
    imageUrl: MutableState<String>,
    priceUnit: MutableState<String>,
    createdId: MutableState<Int?>,
    createdCode: MutableState<String>,
    createdKindLabel: MutableState<String>,
    submitting: MutableState<Boolean>,
) {
    try {
        // Yuan to cents with the cents kept: "12.5" gives 1250; a blank gives null cents (面议).
        val cents = price.value.toDoubleOrNull()?.let { (it * 100).roundToInt() }
        // A blank or non-numeric quantity falls back to 1.
        val qty = quantity.value.toIntOrNull() ?: 1
        // A non-null id means an existing listing is being saved, not a new one created.
        if (editId != null) {
            withContext(Dispatchers.IO) {
                updateListingSubmit(
                    editId, cents, qty, kind, desc, category, region,
                    brand, model, condition, imageUrl, priceUnit,
                )
            }
            state.toast = T("app.publish.draft_saved")
            state.version++
            state.publishEditId = null
            onClose()
            // The early return skips the created-listing fields and the feed reload; the finally
            // block still clears submitting.
            return
        }
        val result = withContext(Dispatchers.IO) {
            publishWork(
                cents, qty, kind, desc, category, region,
                brand, model, condition, imageUrl, priceUnit,
            )
        }
        createdId.value = result.id
        // A listing without a code falls back to its display number.
        createdCode.value = result.code.ifEmpty { result.displayNo }
        // If the backend sends no label, it is derived locally from the selected kind.
        createdKindLabel.value = result.kindLabel.ifEmpty { kindLabelOf(kind.value) }
        state.version++
        loadFeed(state, scope)
    } catch (e: Exception) {
        // Failures from either the save or the create path end up here.
        state.toast = publishErrorMessage(e)
    } finally {
        submitting.value = false
    }
}
