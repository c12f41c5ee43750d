package com.velvinia.app.ui

import androidx.compose.runtime.Composable
import com.velvinia.app.data.Listing
import com.velvinia.app.data.Notice
import kotlinx.coroutines.CoroutineScope

@Composable
fun HomeTab(state: AppState, scope: CoroutineScope) {}

@Composable
fun SearchScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}

@Composable
fun FavTab(state: AppState, scope: CoroutineScope) {}

@Composable
fun LiveDetailScreen(state: AppState, scope: CoroutineScope, post: Listing, onBack: () -> Unit) {}

@Composable
fun ReportScreen(state: AppState, scope: CoroutineScope, listing: Listing, onBack: () -> Unit) {}

@Composable
fun LivePublishScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}

@Composable
fun MyListingsScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}

@Composable
fun MsgTab(state: AppState, scope: CoroutineScope) {}

@Composable
fun MsgPage(tab: String, state: AppState, scope: CoroutineScope, nonce: Int, onChanged: () -> Unit) {}

@Composable
fun NoticeDetailScreen(state: AppState, scope: CoroutineScope, notice: Notice, onBack: () -> Unit) {}

@Composable
fun MeTab(state: AppState, scope: CoroutineScope) {}

@Composable
fun SettingsScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}

@Composable
fun MembershipScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}

@Composable
fun InviteScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {}
