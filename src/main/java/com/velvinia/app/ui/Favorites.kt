package com.velvinia.app.ui

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

@Composable
fun FavTab(state: AppState, scope: CoroutineScope) {}
