/*
 * Two Compose screens: a rules page that loads a server page into a WebView, and a registration
 * form. The form keeps each field in remembered local state and checks the phone and code before
 * any network call. Repo calls run on the IO dispatcher inside the caller's scope, and their
 * results go back into the shared AppState through toast, loggedIn, registerOpen and me. A
 * successful registration runs in order: register, mark the user logged in and close the form,
 * fetch the profile, then start the feed and favorites loads.
 */
package com.velvinia.app.ui

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.velvinia.app.data.Api
import com.velvinia.app.data.Repo
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun RulesScreen(onBack: () -> Unit) {
  Column(modifier = Modifier.fillMaxSize().background(bg)) {
    TopBar(title = T("app.rules.title"), onBack = onBack)
    // The factory runs only when the view is first created, so loadUrl is not repeated on
    // recomposition.
    AndroidView(
      factory = { ctx ->
        WebView(ctx).apply {
          // With JavaScript and DOM storage off, the page has to render as plain HTML.
          settings.javaScriptEnabled = false
          settings.domStorageEnabled = false
          loadUrl(Api.pageUrl("/m/rules"))
        }
      },
      modifier = Modifier.fillMaxSize()
    )
  }
}

// 注册页
@Composable
fun RegisterScreen(state: AppState, scope: CoroutineScope) {
  var phone by remember { mutableStateOf("") }
  var code by remember { mutableStateOf("") }
  var nickname by remember { mutableStateOf("") }
  var password by remember { mutableStateOf("") }
  var inviteCode by remember { mutableStateOf("") }
  // The starting value "unknown" is one of the three keys offered by the chip row, and it is
  // passed to Repo.register unchanged.
  var gender by remember { mutableStateOf("unknown") }
  var registering by remember { mutableStateOf(false) }
  // smsBusy only switches the send button's label, while registering also disables the register
  // button.
  var smsBusy by remember { mutableStateOf(false) }
  // Set after an SMS request succeeds and shown under the code row whenever it is non-empty.
  var hint by remember { mutableStateOf("") }

  Column(
    modifier = Modifier.fillMaxSize().background(Color.White).verticalScroll(rememberScrollState())
  ) {
    Spacer(Modifier.height(28.dp))
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
      Text(T("register.title"), color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold)
      Spacer(Modifier.height(6.dp))
      Text(T("register.subtitle"), color = gray2, fontSize = 11.5.sp, lineHeight = 17.sp)
      Spacer(Modifier.height(18.dp))
      // Non-digits are dropped and the result is cut to 11 characters, so "138-0013-8000x" becomes
      // "13800138000".
      LabeledInput(T("app.profile.phone"), phone, onValue = { phone = it.filter { c -> c.isDigit() }.take(11) })
      Spacer(Modifier.height(12.dp))
      Row(verticalAlignment = Alignment.Bottom) {
        Box(modifier = Modifier.weight(1f)) {
          // The code accepts digits only, up to 6 of them.
          LabeledInput("短信验证码", code, onValue = { code = it.filter { c -> c.isDigit() }.take(6) })
        }
        Spacer(Modifier.width(10.dp))
        GhostButton(if (smsBusy) "发送中…" else "获取验证码") {
          // The phone field holds only digits, so an exact length of 11 is the whole check before
          // sending.
          if (phone.length != 11) { state.toast = T("login.phone.invalid"); return@GhostButton }
          smsBusy = true
          // The finally block clears smsBusy whether the send succeeds or throws.
          scope.launch {
            try {
              val res = withContext(Dispatchers.IO) { Repo.sendSms(phone, "register") }
              // When dev_code comes back empty, the hint falls back to the plain "sent" message
              // instead of showing a code.
              val devCode = res.optString("dev_code")
              hint = if (devCode.isNotEmpty()) "测试验证码：$devCode" else "验证码已发送"
              state.toast = hint
            } catch (e: Exception) { state.toast = Api.friendlyError(e) } finally { smsBusy = false }
          }
        }
      }
      if (hint.isNotEmpty()) {
        Spacer(Modifier.height(4.dp))
        Text(hint, color = brandDark, fontSize = 10.5.sp)
      }
      Spacer(Modifier.height(12.dp))
      LabeledInput("昵称（选填）", nickname, onValue = { nickname = it.take(20) })
      Spacer(Modifier.height(12.dp))
      LabeledInput("密码（选填，不填就只用验证码登录）", password, onValue = { password = it.take(32) }, isPassword = true)
      Spacer(Modifier.height(12.dp))
      LabeledInput("邀请码（选填）", inviteCode, onValue = { inviteCode = it.take(16) })
      Spacer(Modifier.height(12.dp))
      Text("性别（对外称谓）", color = gray2, fontSize = 11.sp)
      Spacer(Modifier.height(6.dp))
      Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
      ) {
        // Each pair is the value stored in gender and the label shown for it. A chip is
        // highlighted when gender equals its key, and tapping it stores that key.
        listOf("unknown" to "保密", "male" to "先生", "female" to "女士").forEach { (key, label) ->
          val selected = gender == key
          Box(
            modifier = Modifier
              .height(30.dp)
              .clip(RoundedCornerShape(15.dp))
              .background(if (selected) brandWash else Color.White)
              .border(1.dp, if (selected) brand else line, RoundedCornerShape(15.dp))
              .clickable { gender = key }
              .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
          ) { Text(label, color = if (selected) brandDark else gray, fontSize = 12.sp) }
        }
      }
      Spacer(Modifier.height(18.dp))
      PrimaryButton(
        if (registering) "注册中…" else "注册并登录", Modifier.fillMaxWidth(), enabled = !registering
      ) {
        if (phone.length != 11) { state.toast = T("login.phone.invalid"); return@PrimaryButton }
        // The code is only checked for being non-empty here, not for having six digits.
        if (code.isEmpty()) { state.toast = T("register.code.hint"); return@PrimaryButton }
        registering = true
        scope.launch {
          try {
            withContext(Dispatchers.IO) {
              Repo.register(phone, code, password, nickname, gender, inviteCode)
            }
            // These flags are set before the profile fetch. If Repo.me throws, the user stays
            // logged in with the form closed, and only the error toast appears.
            state.loggedIn = true; state.registerOpen = false
            state.me = withContext(Dispatchers.IO) { Repo.me() }
            // Both loads start only after me has been assigned, and both use the same scope.
            loadFeed(state, scope); loadFavorites(state, scope)
            state.toast = T("register.done")
          } catch (e: Exception) { state.toast = Api.friendlyError(e) } finally { registering = false }
        }
      }
      Spacer(Modifier.height(14.dp))
      Text(
        T("login.hasaccount"),
        modifier = Modifier.fillMaxWidth().clickable { state.registerOpen = false }.padding(vertical = 8.dp),
        color = brandDark, fontSize = 12.sp, textAlign = TextAlign.Center
      )
      Spacer(Modifier.height(30.dp))
      Text(T("register.agree"), color = gray3, fontSize = 10.sp, lineHeight = 16.sp)
      Spacer(Modifier.height(40.dp))
    }
  }
  // Shows whatever toast the latest action stored, whether from validation, success or a failed
  // call.
  ToastBar(state.toast)
}
