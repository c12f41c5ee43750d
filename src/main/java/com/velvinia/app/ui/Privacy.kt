/*
 * Keeps the user's privacy consent and optional privacy and terms URL overrides in one private
 * SharedPreferences file, and provides the Compose consent dialog and an embedded web page screen.
 * The preference helpers are plain reads and writes against that file. WebViewScreen drives its
 * loading and failure overlays from two state flags, written by the WebView client callbacks, a
 * 12-second timeout and the retry action. exitApp finishes the activity task when given an
 * Activity context.
 */
package com.velvinia.app.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.velvinia.app.data.T

import kotlinx.coroutines.delay

/**
 * All four keys live in the same preferences file. The URL override keys are only read in this
 * code.
 */
private const val PREF = "app_privacy"
private const val K_AGREED = "agreed"
private const val K_URL_PRIVACY = "url_override_privacy"
private const val K_URL_TERMS = "url_override_terms"

/**
 * These defaults apply when an override is missing or blank.
 */
const val PRIVACY_URL = "https://app-site.example/privacy"
const val TERMS_URL = "https://app-site.example/terms"

/**
 * Returns false when the key was never written, so a fresh install counts as not agreed.
 */
fun privacyAgreed(ctx: Context): Boolean =
    ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(K_AGREED, false)

/**
 * Only ever stores true, so nothing here withdraws consent. apply() persists asynchronously.
 */
fun setPrivacyAgreed(ctx: Context) {
    ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(K_AGREED, true).apply()
}

/**
 * Both a null and a blank stored value, such as "" or "  ", fail the takeIf check and fall back to
 * PRIVACY_URL.
 */
fun privacyUrl(ctx: Context): String =
    ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(K_URL_PRIVACY, "")?.takeIf { it.isNotBlank() } ?: PRIVACY_URL

fun termsUrl(ctx: Context): String =
    ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(K_URL_TERMS, "")?.takeIf { it.isNotBlank() } ?: TERMS_URL

@Composable
fun PrivacyDialog(
    onViewPrivacy: () -> Unit,
    onViewTerms: () -> Unit,
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
) {
    // The dialog stays on screen until the caller stops composing it in response to onAgree or
    // onDisagree.
    AlertDialog(
        onDismissRequest = { /* 必须做出选择，不可点外部关闭 */ },
        title = { Text(T("privacy.title"), fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(T("privacy.intro"), color = Ink2, fontSize = 13.sp, lineHeight = 21.sp)
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The localized label is wrapped in 《》 brackets. A tap only invokes the
                    // callback; navigation is up to the caller.
                    Text(
                        "《${T("settings.privacy")}》",
                        color = BrandDark, fontSize = 13.sp,
                        modifier = Modifier.clickable { onViewPrivacy() },
                    )
                    Spacer(Modifier.width(16.dp))
                    Text(
                        "《${T("settings.terms")}》",
                        color = BrandDark, fontSize = 13.sp,
                        modifier = Modifier.clickable { onViewTerms() },
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onAgree) { Text(T("privacy.agree"), color = BrandDark) }
        },
        dismissButton = {
            TextButton(onClick = onDisagree) { Text(T("privacy.disagree"), color = Ink2) }
        },
    )
}

/** 内嵌 WebView 展示隐私政策 / 服务条款。 */
@Composable
fun WebViewScreen(title: String, url: String, onBack: () -> Unit) {
    // Each write below keeps loading and failed from both being true, so at most one overlay
    // shows.
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    var wv by remember { mutableStateOf<WebView?>(null) }

    // 加载超时兜底：12s 仍在加载则显示失败，避免无限转圈
    LaunchedEffect(loading) {
        if (loading) {
            delay(12000)
            if (loading) { failed = true; loading = false }
        }
    }
    // Keyed on Unit, so cleanup runs once, when the screen leaves composition, and releases the
    // WebView.
    DisposableEffect(Unit) {
        onDispose { wv?.stopLoading(); wv?.destroy(); wv = null }
    }

    // Besides creating the view, the factory starts the load and publishes the instance into wv,
    // so that retry and dispose can reach it.
    val factory = remember(url) {
        { c: Context ->
            WebView(c).apply {
                // 使用软件渲染层
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    // Only clears loading; a failed flag set by an earlier error stays set.
                    override fun onPageFinished(view: WebView?, u: String?) { loading = false }
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        // Errors on subresources such as images are ignored, so a partly loaded
                        // page still shows. Only main-frame or unidentified errors count as
                        // failure.
                        if (request == null || request.isForMainFrame) { failed = true; loading = false }
                    }
                }
                loadUrl(url)
                wv = this
            }
        }
    }
    // Reloads the current page in the same WebView and re-arms the timeout by setting loading to
    // true.
    val onRetry = remember {
        {
            failed = false; loading = true; wv?.reload()
        }
    }

    Column(Modifier.fillMaxSize().background(Color.White)) {
        TopBar(title, onBack)
        Box(Modifier.fillMaxSize()) {
            AndroidView(factory = factory, modifier = Modifier.fillMaxSize())
            // Both overlays are drawn above the WebView inside the Box. The failure box has an
            // opaque white background that hides the page.
            if (loading) LoadingRow("加载中…")
            if (failed) Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
                ErrorBox("加载失败，请检查网络", onRetry)
            }
        }
    }
}

/** 结束当前任务栈中的所有 Activity。 */
fun exitApp(ctx: Context) {
    (ctx as? Activity)?.finishAffinity()
}
