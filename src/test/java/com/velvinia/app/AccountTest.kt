/*
 * Exercises the account screens end to end against the in-process backend that AppRule starts,
 * with the demo user already signed in. openMeTab runs before every test and leaves the app on the
 * me tab, so each test begins there. Tests act through AppRule's waitFor, click and field helpers.
 * Where the screen can't prove the outcome, a test reads or changes app.backend.store directly.
 * Writes to the store are wrapped in synchronized(store), because the server's request handler
 * holds that same lock while it runs a route.
 */
package com.velvinia.app

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velvinia.app.data.T
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The me tab, settings, membership, wallet, invite, rules, log out. */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule val app = AppRule()

    /**
     * Waiting for a seeded listing title first makes sure the home feed has loaded before the tab
     * switch. The last wait confirms that the me tab has drawn its user text.
     */
    @Before fun openMeTab() {
        app.waitFor("出 H100 SXM5 8 卡整机，九九新")
        app.click(T("app.my.title"))
        app.waitFor("演示用户")
    }

    @Test fun meTabShowsNicknameAndQuota() {
        app.compose.onNodeWithText(DEMO_PHONE).assertIsDisplayed()
        app.compose.onNodeWithText(T("app.member.not_member")).assertIsDisplayed()
        // This is fixed quota text expected for the seeded demo user, so an edit to the seed data
        // or to the store's limits changes it.
        app.compose.onNodeWithText("0 / 1").assertIsDisplayed()
    }

    @Test fun logoutAsksFirstThenShowsLogin() {
        app.click(T("app.my.logout"))
        // Logout needs this confirm tap; without it the login title never shows and waitFor times
        // out after 10 seconds.
        app.click(T("app.common.confirm"))
        app.waitFor(T("login.title"))
    }

    @Test fun shortNicknameRefusedLongerSaved() {
        app.click(T("app.my.settings"))
        app.click(T("app.my.profile"))
        app.field(T("app.profile.nickname")).performTextReplacement("A")
        app.click(T("app.profile.save"))
        app.waitFor("昵称至少 2 个字")
        // The backend's own nickname check counts code points and allows 2 to 20, so this
        // four-character name passes. The me tab is then expected to show it after going back.
        app.field(T("app.profile.nickname")).performTextReplacement("算力老王")
        app.click(T("app.profile.save"))
        app.waitFor("资料已更新")
        app.compose.onNodeWithContentDescription(T("app.common.back")).performClick()
        app.waitFor("算力老王")
    }

    @Test fun switchedReminderStaysAfterReopen() {
        app.click(T("app.my.settings"))
        app.waitFor(T("app.settings.notify_system"))
        app.click(T("app.settings.notify_system"))
        app.click(T("app.common.save"))
        app.waitFor("提醒设置已保存")
        app.compose.onNodeWithContentDescription(T("app.common.back")).performClick()
        app.click(T("app.my.settings"))
        app.waitFor(T("app.settings.notify_system"))
        // One tap before saving is expected to turn the switch from on to off. Because reopening
        // settings loads it again, it must still read off, which shows the value was saved.
        app.compose.onNodeWithText(T("app.settings.notify_system")).assertIsOff()
    }

    @Test fun buyingLeavesNonMember() {
        app.click(T("app.my.membership"))
        app.waitFor(T("app.member.not_member"))
        app.click(T("app.member.open"))
        app.waitFor("订单已创建")
        // The backend's buy only records an unpaid Order and never moves memberUntil. So both the
        // screen and the store must still report a non-member.
        app.compose.onNodeWithText(T("app.member.not_member")).assertExists()
        assertFalse(app.backend.store.user(DEMO_PHONE).isMember())
    }

    @Test fun walletRedeemWithTooLittleBalanceSaysSo() {
        app.click(T("app.my.wallet"))
        app.waitFor(T("app.wallet.empty"))
        // The seeded demo user's reward balance is below the one-month cost. Redeem then throws
        // INSUFFICIENT_BALANCE, and its message names cost / 100, which this test expects to be
        // 30.
        app.click("兑换 30 天会员")
        app.waitFor("奖励余额不足 30 元")
    }

    @Test fun redeemedRewardsMakeAMemberWhoSeesContact() {
        // 3000 cents is exactly the 30 yuan one-month cost from the wallet test, so redeem takes
        // the balance to 0 and pushes memberUntil one month ahead. The lock keeps this write from
        // interleaving with a request the server is handling.
        synchronized(app.backend.store) { app.backend.store.user(DEMO_PHONE).rewardCents = 3000 }
        app.click(T("app.my.membership"))
        app.waitFor(T("app.member.not_member"))
        app.click(T("app.wallet.redeem"))
        app.waitFor("会员剩余 30 天")
        app.compose.onNodeWithContentDescription(T("app.common.back")).performClick()
        app.click("首页")
        app.waitFor("出 H100 SXM5 8 卡整机，九九新")
        app.click("出 H100 SXM5 8 卡整机，九九新")
        app.waitFor(T("detail.reveal"))
        // Once the user is a member, reveal returns the seller's phone and wechat, so the seller's
        // contact text must appear.
        app.click(T("detail.reveal"))
        app.waitFor("hd_suanli")
    }

    @Test fun inviteCopiesLink() {
        app.click(T("app.my.invite"))
        app.waitFor("DEMO01")
        app.click("复制链接")
        app.waitFor("邀请链接已复制")
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        // The backend builds reg_url from the request's Host header, which carries the random
        // port. So only the path and the invite code are checked.
        assertTrue(cm!!.primaryClip!!.getItemAt(0).text.endsWith("/m/register?invite=DEMO01"))
    }

    @Test fun rulesOpenFromMeTab() {
        app.click(T("app.rules.title"))
        app.compose.onNodeWithText(T("app.rules.title")).assertIsDisplayed()
        // No settings entry being left shows that the rules page replaced the me tab.
        app.compose.onAllNodesWithText(T("app.my.settings")).assertCountEquals(0)
    }
}
