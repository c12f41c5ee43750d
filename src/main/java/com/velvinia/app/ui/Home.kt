package com.velvinia.app.ui

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

@Composable
fun HomeTab(state: AppState, scope: CoroutineScope) {}

@Composable
fun SearchScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}
