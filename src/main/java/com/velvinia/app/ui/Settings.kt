/*
 * Settings screen with notification switches loaded from the server, a profile dialog, a
 * server-address dialog opened from the footer's pointer handler, policy and rule entries, and
 * logout. All state lives in remembered MutableState holders, and buttons receive the holders they
 * need through named helper handlers rather than inline lambdas. The switch map is fetched once on
 * entry, changed locally row by row, and handed to SettingsSaveAction when save is pressed. The
 * profile and server fields are seeded from state.me and Api.baseUrl when the screen is first
 * composed.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 设置：消息提醒开关、个人资料、服务器地址（长按页脚）、隐私 / 条款 / 规则、退出登录。 */
@Composable
fun SettingsScreen(state: AppState, scope: CoroutineScope, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Stays empty until loading finishes, so if loading fails the notification card shows only its
    // header and the save button.
    val prefs = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val saving = remember { mutableStateOf(false) }
    val showProfile = remember { mutableStateOf(false) }
    // Seeded once from state.me; if the profile is still null, the fields start as "" and
    // "unknown" and are not refilled later.
    val nickname = remember { mutableStateOf(state.me?.nickname ?: "") }
    val gender = remember { mutableStateOf(state.me?.gender ?: "unknown") }
    val showServer = remember { mutableStateOf(false) }
    // A working copy of the server address, edited in the dialog and passed to SaveServerConfig.
    val serverInput = remember { mutableStateOf(Api.baseUrl) }
    val showLogout = remember { mutableStateOf(false) }
    // The Unit key loads the preferences once per entry to this screen.
    LaunchedEffect(Unit) {
        try { prefs.value = withContext(Dispatchers.IO) { loadSettings() } }
        catch (e: Exception) { state.toast = Api.friendlyError(e) }
    }
    Column(Modifier.fillMaxSize().background(bg)) {
        TopBar(T("app.settings.title"), onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp)) {
            CardBox {
                SectionHeader(T("app.settings.notify"))
                // One row for each map entry, in the map's iteration order, with its label looked
                // up as app.settings.<key>.
                prefs.value.forEach { (key, on) ->
                    Row(Modifier.fillMaxWidth().toggleable(on, onValueChange = SettingsPrefToggle(key, prefs)).padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(T("app.settings.$key"), color = ink, fontSize = 14.sp, modifier = Modifier.weight(1f))
                        Switch(on, onCheckedChange = null)
                    }
                }
                Spacer(Modifier.height(8.dp))
                // While saving is true the button is disabled and shows "保存中…" instead of the save
                // label.
                PrimaryButton(if (saving.value) "保存中…" else T("app.common.save"), Modifier.fillMaxWidth(), enabled = !saving.value,
                    onClick = SettingsSaveAction(scope, saving, state, prefs))
            }
            Spacer(Modifier.height(12.dp))
            CardBox {
                EntryRow(T("app.my.profile"), SettingsShowProfileAction(showProfile))
                EntryRow(T("settings.privacy"), SettingsPrivacyAction(state, ctx))
                EntryRow(T("settings.terms"), SettingsTermsAction(state, ctx))
                EntryRow(T("app.rules.title"), SettingsRulesAction(state))
            }
            Spacer(Modifier.height(16.dp))
            // This logout flag is separate from MeTab's and confirms through LogoutAction.
            GhostButton(T("app.my.logout"), Modifier.fillMaxWidth()) { showLogout.value = true }
            Spacer(Modifier.height(24.dp))
            // 长按页脚改服务器地址。
            Text("算算交易网", color = gray3, fontSize = 11.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().pointerInput(Unit, ServerConfigPointerBlock(showServer)))
        }
        ToastBar(state.toast)
    }
    // Tapping outside or pressing back and the Cancel button share DismissProfileAction, so both
    // only close the dialog.
    if (showProfile.value) AlertDialog(
        onDismissRequest = DismissProfileAction(showProfile),
        title = { Text(T("app.profile.title")) },
        text = {
            Column {
                LabeledInput(T("app.profile.nickname"), nickname.value, NicknameChangeAction(nickname))
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chosen key is stored in gender and the matching chip is highlighted; for
                    // example, tapping 先生 stores "male".
                    listOf("unknown" to "保密", "male" to "先生", "female" to "女士").forEach { (key, label) ->
                        val on = gender.value == key
                        Text(label, color = if (on) brandDark else gray, fontSize = 12.sp,
                            modifier = Modifier.clip(RoundedCornerShape(15.dp)).background(if (on) brandWash else bg)
                                .clickable(onClick = GenderPickAction(key, gender)).padding(horizontal = 14.dp, vertical = 6.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = SaveProfileAction(state, scope, nickname, showProfile, gender)) { Text(T("app.profile.save")) } },
        dismissButton = { TextButton(onClick = DismissProfileAction(showProfile)) { Text(T("app.common.cancel")) } },
    )
    // Typing changes only serverInput; the value reaches SaveServerConfig only when Save is
    // pressed.
    if (showServer.value) AlertDialog(
        onDismissRequest = HideServerConfig(showServer),
        text = { LabeledInput(T("login.server"), serverInput.value, ServerInputUpdater(serverInput)) },
        confirmButton = { TextButton(onClick = SaveServerConfig(state, serverInput, showServer)) { Text(T("app.common.save")) } },
        dismissButton = { TextButton(onClick = HideServerConfig(showServer)) { Text(T("app.common.cancel")) } },
    )
    if (showLogout.value) LogoutDialog(LogoutAction(scope, showLogout, state), DismissLogoutAction(showLogout))
}
