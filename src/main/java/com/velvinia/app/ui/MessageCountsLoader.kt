/*
 * Suspend loader that fetches the "all" notifications result and returns only its counts map,
 * ignoring the scope.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Repo
import kotlinx.coroutines.CoroutineScope

internal class MessageCountsLoader : suspend (CoroutineScope) -> Map<String, Int> {
    override suspend operator fun invoke(scope: CoroutineScope): Map<String, Int> = Repo.notifications("all").counts
}
