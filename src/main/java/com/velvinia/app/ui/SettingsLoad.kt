/*
 * Loads the user's boolean settings map from Repo as a suspend call.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Repo

internal suspend fun loadSettings(): Map<String, Boolean> = Repo.settings()
