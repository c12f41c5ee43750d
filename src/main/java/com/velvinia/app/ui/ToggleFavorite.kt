/*
 * Takes the repository's returned value as the new favorite state and copies it into the per-post
 * flag, the shared favoriteIds, and a toast.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo
import com.velvinia.app.data.T

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 切换收藏并同步本地收藏集合；无论成败最后都解除忙状态。 */
suspend fun toggleFavorite(state: AppState, post: Listing, fav: MutableState<Boolean>, busy: MutableState<Boolean>) {
    try {
        val now = withContext(Dispatchers.IO) { Repo.toggleFavorite(post.id) }
        setFav(fav, now)
        state.favoriteIds = if (now) state.favoriteIds + post.id else state.favoriteIds - post.id
        state.toast = if (now) T("app.list.favorited") else "已取消收藏"
    } catch (e: Exception) { state.toast = e.message ?: "操作失败" }
    finally { setBusy(busy, false) }
}
