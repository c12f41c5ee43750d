package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import com.velvinia.app.data.Listing
import kotlinx.coroutines.CoroutineScope

// 信息详情页的状态读写。
internal fun setShowContact(showContact: MutableState<Boolean>, value: Boolean) { showContact.value = value }
internal fun setShowContactUpsell(showContactUpsell: MutableState<Boolean>, value: Boolean) { showContactUpsell.value = value }
internal fun setRevealPhone(revealPhone: MutableState<String>, value: String) { revealPhone.value = value }
internal fun getRevealPhone(revealPhone: MutableState<String>): String = revealPhone.value
internal fun setRevealWechat(revealWechat: MutableState<String>, value: String) { revealWechat.value = value }
internal fun setRevealing(revealing: MutableState<Boolean>, value: Boolean) { revealing.value = value }
internal fun setFav(fav: MutableState<Boolean>, value: Boolean) { fav.value = value }
internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }
internal fun setShowShare(showShare: MutableState<Boolean>, value: Boolean) { showShare.value = value }

@Composable
fun LiveDetailScreen(state: AppState, scope: CoroutineScope, post: Listing, onBack: () -> Unit) {}

@Composable
fun ReportScreen(state: AppState, scope: CoroutineScope, listing: Listing, onBack: () -> Unit) {}
