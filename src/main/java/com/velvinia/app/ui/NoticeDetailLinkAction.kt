/*
 * Routes a tapped notice link. Item or share links load that item's detail in a coroutine. Known
 * in-app paths close the notice detail and open a screen or tab through AppState. Any other link
 * is turned into a page URL and opened with an external view intent.
 */
package com.velvinia.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.velvinia.app.data.Api
import com.velvinia.app.data.Notice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NoticeDetailLinkAction(
    private val notice: Notice,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val ctx: Context
) : () -> Unit {
    override fun invoke() {
        val s = notice.link.trim()
        // The match is unanchored and the /m/ prefix is optional, so "/m/item/42" gives 42 and
        // "/share/7" gives 7; a digit run too large for Int gives null and falls through to the
        // path checks.
        val iId = Regex("""/(?:m/)?(?:item|share)/(\d+)""").find(s)?.groupValues?.getOrNull(1)?.toIntOrNull()
        if (iId != null) scope.launch { loadNoticeDetail(state, iId) }
        else when {
            s.startsWith("/m/my/listings") -> { state.noticeDetail = null; state.myListingsOpen = true }
            s.startsWith("/m/membership") || s.startsWith("/membership") -> { state.noticeDetail = null; state.membershipOpen = true }
            s.startsWith("/m/favorites") || s.startsWith("/favorites") -> { state.noticeDetail = null; state.tab = "fav" }
            s.startsWith("/m/messages") || s.startsWith("/messages") -> { state.noticeDetail = null; state.tab = "msg" }
            s.startsWith("/m/publish") || s.startsWith("/publish") -> { state.noticeDetail = null; state.publishOpen = true }
            s.startsWith("/m/invite") -> { state.noticeDetail = null; state.inviteOpen = true }
            s.startsWith("/m/settings") || s.startsWith("/profile") -> { state.noticeDetail = null; state.settingsOpen = true }
            // This check must stay after the /m/my/listings check, because that path also starts
            // with /m/my.
            s.startsWith("/m/my") || s == "/my" -> { state.noticeDetail = null; state.tab = "me" }
            else -> try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Api.pageUrl(s)))) } catch (e: Exception) { }
        }
    }
}
