/*
 * Suspend function object that ignores its scope argument and returns the favorites page from the
 * repository.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.FavoritePage
import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope

private class FavoritesLoader : suspend (CoroutineScope) -> FavoritePage {
    override suspend operator fun invoke(scope: CoroutineScope): FavoritePage = Repo.favorites()
}
