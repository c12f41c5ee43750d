/*
 * Click handler that removes a listing from favorites through the repository, then updates the
 * shared app state and tells the caller.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FavToggleClick(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val post: Listing,
    private val onChange: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // The repository call runs on the IO dispatcher. Only after it returns is the id
                // dropped from favoriteIds, a toast set and onChange run; on a failure none of
                // these happen.
                withContext(Dispatchers.IO) { Repo.toggleFavorite(post.id) }; state.favoriteIds = state.favoriteIds - post.id; state.toast = "已取消收藏"; onChange()
            } catch (e: Exception) { state.toast = e.message ?: "操作失败" }
        }
    }
}
