package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Repo

/**
 * 发布提交（更新）：把表单各字段提交给 Repo.updateListing。
 */
internal suspend fun updateListingSubmit(
    editId: Int,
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
) {
    // Description, brand and model are trimmed, while picked keys go as-is. A null cents passes through
    // unchanged. Errors are not caught here.
    Repo.updateListing(
        id = editId,
        kind = kind.value,
        description = desc.value.trim(),
        category = category.value,
        region = region.value,
        priceCents = cents,
        quantity = qty,
        brand = brand.value.trim(),
        model = model.value.trim(),
        condition = condition.value,
        images = if (imageUrl.value.isEmpty()) emptyList() else listOf(imageUrl.value),
        priceUnit = priceUnit.value,
    )
}
