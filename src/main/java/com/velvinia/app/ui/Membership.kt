package com.velvinia.app.ui

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

@Composable
fun MembershipScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}
