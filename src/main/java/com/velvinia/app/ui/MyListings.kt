package com.velvinia.app.ui

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

@Composable
fun MyListingsScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}
