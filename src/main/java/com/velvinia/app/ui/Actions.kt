package com.velvinia.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.velvinia.app.data.Api
import com.velvinia.app.data.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 各页共用的动作：复制、分享链接、加载信息流与收藏、类别名、发布错误文案、粘贴判断。

fun copyText(ctx: Context, text: String) {
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("text", text))
}

/** 系统分享一段标题 + 链接。 */
fun sharePost(ctx: Context, title: String, url: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, "$title\n$url")
    }
    try { ctx.startActivity(Intent.createChooser(send, title)) } catch (_: Exception) {}
}

/** 拉首页全部信息，填 feed / feedTotal / feedLoading。 */
fun loadFeed(state: AppState, scope: CoroutineScope) {
    scope.launch {
        state.feedLoading = true
        try {
            val page = withContext(Dispatchers.IO) { fetchFeedPage() }
            state.feed = page.items; state.feedTotal = page.total; state.error = ""
        } catch (e: Exception) { state.error = Api.friendlyError(e) }
        finally { state.feedLoading = false }
    }
}

/** 拉收藏，填 favoriteIds（有效与已失效的都算）。 */
fun loadFavorites(state: AppState, scope: CoroutineScope) {
    scope.launch {
        try {
            val page = withContext(Dispatchers.IO) { fetchFavorites() }
            state.favoriteIds = (page.active + page.expired).map { it.id }.toSet()
        } catch (e: Exception) { state.error = Api.friendlyError(e) }
    }
}

/** 类别键（sell / buy / rent / want）对应的 [Kind]；未知键为 null。 */
fun kindOf(key: String): Kind? = Kind.values().firstOrNull { it.name.lowercase() == key }

/** 类别键的显示名；未知键原样返回。 */
fun kindLabelOf(key: String): String = kindOf(key)?.label ?: key

/** 发布失败的提示：同时在售达上限用固定文案，其余用服务端或网络提示。 */
fun publishErrorMessage(e: Exception): String = when {
    e is Api.ApiException && e.code.contains("LIMIT") -> T("app.publish.limit_active")
    e is Api.ApiException -> e.message
    else -> Api.friendlyError(e)
}

/** 一次多出 20 个字以上，或多出两行以上，就当作粘贴。 */
fun looksLikePaste(old: String, new: String): Boolean =
    new.length - old.length >= 20 || new.count { it == '\n' } - old.count { it == '\n' } >= 2
