/*
 * Renders the phone-and-password login form and a hidden server-address panel, with every input
 * kept in remembered holders local to this composable. Submitting checks only the phone length,
 * then marks the form busy and launches loginSubmit on the caller's scope. It passes the holders
 * themselves, so loginSubmit can read the current inputs and write error and busy back. The server
 * panel is shown by tapping its label. It lets the address be edited and checked through
 * testConnection, which is handed testMsg and testing.
 */
package com.velvinia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvinia.app.data.Api
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 登录页：手机号 + 密码；点「服务器地址」展开地址输入与连接测试。
@Composable
fun LoginScreen(state: AppState, scope: CoroutineScope) {
    // Seeded from Api.baseUrl once, when the screen enters composition. Edits stay in this holder
    // and reach other code only through loginSubmit and testConnection.
    val baseUrl = remember { mutableStateOf(Api.baseUrl) }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    // Disables the button and swaps its label. Nothing in this function sets it back to false, so
    // the holder is passed to the launched loginSubmit.
    val busy = remember { mutableStateOf(false) }
    val showServerCfg = remember { mutableStateOf(false) }
    val testMsg = remember { mutableStateOf("") }
    val testing = remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(Color.White).verticalScroll(rememberScrollState())) {
        Spacer(Modifier.height(40.dp))
        Column(Modifier.padding(horizontal = 20.dp)) {
            Text(T("login.title"), color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(T("login.subtitle"), color = gray2, fontSize = 12.sp)
            Spacer(Modifier.height(22.dp))
            // Non-digits are dropped before the 11-character cap. For example, pasting +86
            // 138-0000-0000 keeps the 13 digits 8613800000000 and then cuts them to 86138000000.
            LabeledInput(T("login.phone"), phone.value, onValue = { phone.value = it.filter { c -> c.isDigit() }.take(11) })
            Spacer(Modifier.height(12.dp))
            LabeledInput(T("login.password"), password.value, onValue = { password.value = it.take(32) }, isPassword = true)
            if (error.value.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(error.value, color = red, fontSize = 12.sp)
            }
            Spacer(Modifier.height(18.dp))
            PrimaryButton(if (busy.value) T("login.button.busy") else T("login.button"), Modifier.fillMaxWidth(), enabled = !busy.value) {
                // Input is already digits-only, so length 11 is the whole check. On failure the
                // error is set and no coroutine starts.
                if (phone.value.length != 11) { error.value = T("login.phone.invalid"); return@PrimaryButton }
                // Error is cleared and busy is set before launching. The next frame already shows
                // the busy label and a disabled button, which blocks a second tap.
                error.value = ""; busy.value = true
                scope.launch { loginSubmit(state, scope, baseUrl, phone, password, error, busy) }
            }
            Spacer(Modifier.height(10.dp))
            Text(T("login.demo"), color = gray2, fontSize = 11.sp)
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                Text(T("login.register.link"), color = gray, fontSize = 12.sp)
                Text(T("login.register.action"), color = brandDark, fontSize = 12.sp,
                    modifier = Modifier.clickable { state.registerOpen = true })
            }
            Spacer(Modifier.height(30.dp))
            // pointerInput is keyed on Unit, so the tap detector is installed once and kept across
            // recompositions. The padding comes after it, so the 6 dp above and below also count
            // as tap area.
            Text(T("login.server"), color = gray2, fontSize = 11.sp,
                modifier = Modifier.pointerInput(Unit) { detectTapGestures(onTap = ToggleServerConfig(showServerCfg)) }.padding(vertical = 6.dp))
            if (showServerCfg.value) {
                Text(T("login.server.tip"), color = gray2, fontSize = 11.sp)
                Spacer(Modifier.height(6.dp))
                // Whitespace is trimmed on every change, so leading or trailing spaces never stay
                // in the address.
                LabeledInput(T("login.server"), baseUrl.value, onValue = { baseUrl.value = it.trim() })
                Spacer(Modifier.height(6.dp))
                Text(T("login.server.example"), color = gray3, fontSize = 10.sp, lineHeight = 15.sp)
                Spacer(Modifier.height(8.dp))
                GhostButton(if (testing.value) "测试中…" else "测试连接", enabled = !testing.value) {
                    // The previous result is cleared first, so a stale message never shows while a
                    // new test runs.
                    testing.value = true; testMsg.value = ""
                    scope.launch { testConnection(baseUrl, testMsg, testing) }
                }
                if (testMsg.value.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text(testMsg.value, color = ink2, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(40.dp))
        }
        ToastBar(state.toast)
    }
}
