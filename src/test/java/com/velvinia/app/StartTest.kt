/*
 * Runs the first-launch flows with nobody signed in and privacy consent not yet given, so every
 * test starts at the privacy dialog over the login page. Most tests agree first, then work the
 * login, register or server-address form. Outcomes come from the backend's own checks, such as the
 * password match in login and the SMS code kept in the store for register.
 */
package com.velvinia.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velvinia.app.data.T
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** First-run privacy consent, log in, register, the server address. */
@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val app = AppRule(signedIn = false, agreed = false)

    @Test fun privacyDialogShowsUntilAgreed() {
        app.compose.onNodeWithText(T("privacy.title")).assertIsDisplayed()
        app.click("《${T("settings.privacy")}》")
        // While the policy page is open the agree button is gone; pressing back returns to the
        // dialog.
        app.compose.onAllNodesWithText(T("privacy.agree")).assertCountEquals(0)
        app.compose.runOnUiThread { app.compose.activity.onBackPressedDispatcher.onBackPressed() }
        app.click(T("privacy.agree"))
        app.compose.onAllNodesWithText(T("privacy.title")).assertCountEquals(0)
        // Recreating the activity checks that the agreement was stored, so the dialog does not
        // come back.
        app.compose.activityRule.scenario.recreate()
        app.compose.onNodeWithText(T("login.title")).assertIsDisplayed()
        app.compose.onAllNodesWithText(T("privacy.title")).assertCountEquals(0)
    }

    @Test fun remoteTextsReplaceTheDefaults() {
        app.click(T("privacy.agree"))
        // texts sends the store's full map whenever the app's version differs from the server's,
        // so the subtitle must show the server's string.
        app.waitFor(app.backend.store.texts.getValue("login.subtitle"))
    }

    private fun logIn(password: String) {
        app.click(T("privacy.agree"))
        app.type(T("login.phone"), DEMO_PHONE)
        app.type(T("login.password"), password)
        app.click(T("login.button"))
    }

    @Test fun demoLoginReachesSignedInPage() {
        logIn("demo123456")
        app.waitFor("首页")
        app.compose.onAllNodesWithText(T("login.button")).assertCountEquals(0)
    }

    @Test fun wrongPasswordShowsServerErrorAndStays() {
        logIn("wrong-password")
        // This is the backend login's BAD_CREDENTIALS message; the login button must stay on
        // screen alongside it.
        app.waitFor("手机号或密码错误")
        app.compose.onNodeWithText(T("login.button")).assertIsDisplayed()
    }

    @Test fun shortPhoneIsRefusedBeforeAnyRequest() {
        app.click(T("privacy.agree"))
        app.type(T("login.phone"), "1390000")
        app.click(T("login.button"))
        // Seven digits fail the 11-digit rule, and the invalid-phone text must appear on the login
        // page.
        app.compose.onNodeWithText(T("login.phone.invalid")).assertIsDisplayed()
    }

    @Test fun registerWithTheSentCodeSignsIn() {
        app.click(T("privacy.agree"))
        app.click(T("login.register.action"))
        app.type(T("app.profile.phone"), "13700000077")
        app.click("获取验证码")
        app.waitFor("测试验证码：")
        // smsCode keeps the code in store.smsCodes under the phone number and also returns it.
        // register compares against that code and removes it once the user is added.
        val code = app.backend.store.smsCodes.getValue("13700000077")
        app.type("短信验证码", code)
        app.click("注册并登录")
        app.waitFor("首页")
        assertEquals("13700000077", app.backend.store.user("13700000077").phone)
    }

    @Test fun addressWithTrailingSlashReachesTheStandIn() {
        app.click(T("privacy.agree"))
        app.compose.onAllNodesWithText(T("login.server"))[0].performScrollTo().performClick()
        // Routes match the raw path from start to end, so a request path with a doubled slash
        // would get a 404. This check passes only if the app's requests avoid that double slash.
        app.field(T("login.server")).performTextReplacement(app.backend.baseUrl + "/")
        app.click("测试连接")
        app.waitFor("连接正常，可以登录了")
    }
}
