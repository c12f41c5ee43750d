/*
 * Click handler that calls Repo.redeemMembership(1) on the IO dispatcher, then shows a success
 * toast and bumps the nonce and state.version counters. Any exception instead becomes an
 * Api.friendlyError toast, and the counters stay unchanged.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RedeemClick(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val nonceDelegate: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try { withContext(Dispatchers.IO) { Repo.redeemMembership(1) }; state.toast = "兑换成功，已延长 30 天"; nonceDelegate.value = nonceDelegate.value + 1; state.version = state.version + 1 }
            catch (e: Exception) { state.toast = Api.friendlyError(e) }
        }
    }
}
