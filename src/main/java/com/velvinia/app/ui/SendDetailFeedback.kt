/*
 * Forwards the feedback text to the repository's baike feedback call, suspending until it returns.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Repo

suspend fun sendDetailFeedback(txt: String) =
    Repo.baikeFeedback(txt)
