package com.velvinia.app.ui

import com.velvinia.app.data.Repo

/**
 * kind is forwarded unchanged, so a null kind reaches Repo.listings as null.
 */
private suspend fun feedPageFetch(kind: String?) = Repo.listings(kind = kind)
