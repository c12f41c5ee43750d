package com.velvinia.app

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velvinia.app.ui.setPrivacyAgreed
import com.velvinia.stub.Backend
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

const val DEMO_PHONE = "13900000001"

/**
 * Starts the backend stand-in on a free loopback port, points the app at it through the `velvinia`
 * preference `baseUrl`, agrees to the privacy dialog and signs the demo user in (unless told not to),
 * then launches MainActivity.
 */
class AppRule(private val signedIn: Boolean = true, private val agreed: Boolean = true) : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()
    lateinit var backend: Backend

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            backend = Backend.start()
            try {
                val ctx = ApplicationProvider.getApplicationContext<Context>()
                val prefs = ctx.getSharedPreferences("velvinia", Context.MODE_PRIVATE).edit().putString("baseUrl", backend.baseUrl)
                if (signedIn) prefs.putString("token", backend.store.newToken(backend.store.user(DEMO_PHONE)))
                prefs.commit()
                if (agreed) setPrivacyAgreed(ctx)
                compose.apply(base, description).evaluate()
            } finally { backend.stop() }
        }
    }

    /** Waits until [text] shows (in a merged node, as a substring). */
    fun waitFor(text: String, timeoutMs: Long = 10_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks [text], scrolled into view first where it sits in a scrolling page. */
    fun click(text: String) = compose.onNodeWithText(text).apply {
        try { performScrollTo() } catch (_: AssertionError) {}
    }.performClick()

    /** The text field whose label (LabeledInput's content description) is [label]. */
    fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasContentDescription(label) and hasSetTextAction())

    fun type(label: String, text: String) = field(label).performTextInput(text)
}
