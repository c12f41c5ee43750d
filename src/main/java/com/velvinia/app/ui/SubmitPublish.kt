/*
 * Publishes the trimmed description, kind and at most one image on the IO dispatcher; an empty URL
 * sends no images. On success it fills the created-result states, bumps the state version and
 * reloads the feed. Any failure becomes a toast, and the submitting flag is cleared whatever the
 * outcome.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发布提交（简单版）：只传三个字段——图片、描述、类型。
 */
internal suspend fun submitPublish(
    state: AppState,
    scope: CoroutineScope,
    simpleDesc: MutableState<String>,
    kind: MutableState<String>,
    imageUrl: MutableState<String>,
    createdId: MutableState<Int?>,
    createdCode: MutableState<String>,
    createdKindLabel: MutableState<String>,
    submitting: MutableState<Boolean>,
) {
    try {
        // Only the repository call runs on IO; the state writes below resume on the caller's
        // context.
        val res = withContext(Dispatchers.IO) {
            Repo.publishSimple(
                description = simpleDesc.value.trim(),
                kind = kind.value,
                images = if (imageUrl.value.isEmpty()) emptyList() else listOf(imageUrl.value),
            )
        }
        createdId.value = res.id
        // Falls back to displayNo when the returned code is empty.
        createdCode.value = res.code.ifEmpty { res.displayNo }
        createdKindLabel.value = res.kindLabel.ifEmpty { kindLabelOf(kind.value) }
        state.version += 1
        loadFeed(state, scope)
    } catch (e: Exception) {
        state.toast = publishErrorMessage(e)
    } finally {
        submitting.value = false
    }
}
