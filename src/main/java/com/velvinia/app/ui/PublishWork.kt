/*
 * Reads the current values of the publish form's fields and passes them, with price in cents and
 * quantity already converted by the caller, to Repo.publish, returning its result for the new
 * listing.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.PublishResult
import com.velvinia.app.data.Repo

/** Creates a new listing on the backend from the current form fields. */
internal suspend fun publishWork(
    cents: Int?,
    qty: Int,
    kind: MutableState<String>,
    desc: MutableState<String>,
    category: MutableState<String>,
    region: MutableState<String>,
    brand: MutableState<String>,
    model: MutableState<String>,
    condition: MutableState<String>,
    imageUrl: MutableState<String>,
    priceUnit: MutableState<String>,
): PublishResult {
    // Description, brand and model are trimmed, while the other fields go as they are. An empty
    // image URL becomes an empty list rather than a list holding one empty string.
    return Repo.publish(
        kind.value, desc.value.trim(), category.value, region.value,
        cents, qty, brand.value.trim(), model.value.trim(), condition.value,
        if (imageUrl.value.isEmpty()) emptyList() else listOf(imageUrl.value),
        priceUnit.value,
    )
}
