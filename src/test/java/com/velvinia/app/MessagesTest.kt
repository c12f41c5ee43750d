/*
 * Checks the messages tab against the demo user's notices in the backend store. mine reads that
 * user's notices under the store lock, gone checks that a text has left the screen, and badgeShows
 * looks for one merged node holding both the tab label and a count. The notifications endpoint
 * counts unread notices per message tab. So reading one notice, or all of them, must lower both
 * the tab counters and the bottom badge.
 */
package com.velvinia.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velvinia.app.data.T
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The messages tab (counts, read, read all, delete) and the notice detail with its link. */
@RunWith(AndroidJUnit4::class)
class MessagesTest {
    @get:Rule val app = AppRule()
    private val welcome = "欢迎来到算算交易网"
    private val store get() = app.backend.store
    private fun mine() = synchronized(store) { store.notices.filter { it.userId == store.user(DEMO_PHONE).id } }
    private fun gone(text: String) = app.compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    private fun badgeShows(n: String) = app.compose.onAllNodes(hasText("消息") and hasText(n)).fetchSemanticsNodes().isNotEmpty()

    private fun openMessages() { app.click("消息"); app.waitFor(welcome) }

    @Test fun openingANoticeReadsItAndReadAllClearsTheRest() {
        // The seeded demo user starts with one unread notice, the welcome.
        app.compose.waitUntil(10_000) { badgeShows("1") }
        // A second unread notice, of type contact and with no link, is added straight to the store
        // under its lock. This raises the expected total to 2.
        synchronized(store) { store.notify(store.user(DEMO_PHONE), "contact", "有人查看了你的联系方式", "有会员查看了你的联系方式。", "") }
        openMessages()
        app.waitFor("全部 2")
        app.compose.waitUntil(10_000) { badgeShows("2") }
        app.click(welcome)
        app.waitFor(T("app.msg.detail_title"))
        // Opening the notice must mark it read on the server, not only on screen.
        app.compose.waitUntil(10_000) { mine().single { it.type == "welcome" }.read }
        app.compose.onNodeWithContentDescription(T("app.common.back")).performClick()
        app.waitFor("全部 1")
        app.compose.waitUntil(10_000) { badgeShows("1") }
        app.click(T("app.msg.mark_all_read"))
        // After read all, the per-tab count and the unread marker must both be gone, and the badge
        // must no longer show 1.
        app.compose.waitUntil(10_000) { gone("全部 1") && gone(T("app.msg.unread")) && !badgeShows("1") }
        assertTrue(mine().all { it.read })
    }

    @Test fun deleteAsksThenRemovesTheNotice() {
        openMessages()
        app.click("删除")
        app.waitFor("确定删除这条消息？")
        assertEquals(1, mine().size)
        app.click(T("app.common.confirm"))
        app.waitFor(T("app.msg.empty"))
        assertTrue(mine().isEmpty())
    }

    @Test fun welcomeLinkOpensThePublishPage() {
        openMessages()
        app.click(welcome)
        app.click("前往查看")
        app.compose.waitUntil(10_000) { gone(T("app.msg.detail_title")) }
        // The welcome notice's link is expected to leave the messages area entirely, so no node
        // with the messages label remains.
        app.compose.onAllNodesWithText("消息").assertCountEquals(0)
    }
}
