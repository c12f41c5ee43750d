package com.velvinia.app.ui

import androidx.compose.runtime.Composable
import com.velvinia.app.data.Notice
import kotlinx.coroutines.CoroutineScope

@Composable
fun MsgTab(state: AppState, scope: CoroutineScope) {}

@Composable
fun MsgPage(tab: String, state: AppState, scope: CoroutineScope, nonce: Int, onChanged: () -> Unit) {}

@Composable
fun NoticeDetailScreen(state: AppState, scope: CoroutineScope, notice: Notice, onBack: () -> Unit) {}
