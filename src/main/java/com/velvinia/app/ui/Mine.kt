package com.velvinia.app.ui

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

@Composable
fun MeTab(state: AppState, scope: CoroutineScope) {}
