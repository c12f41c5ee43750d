/*
 * Drives browsing against a freshly seeded backend with the demo user signed in: home kind tabs,
 * search, the encyclopedia (baike) list, detail and feedback, listing detail with contact reveal,
 * report, and favorites. Short helpers wrap the common moves. tap waits before it clicks, back
 * presses system back through the activity, and openBaike goes from the loaded home feed to the
 * encyclopedia. Values such as listing codes, counts and ids are read from the backend's store
 * rather than fixed, so they follow the seed data.
 */
package com.velvinia.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velvinia.app.data.T
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Listings by kind, search, the encyclopedia, listing detail, report, favorites. */
@RunWith(AndroidJUnit4::class)
class BrowseTest {
    @get:Rule val app = AppRule()
    /**
     * These are getters, not values. AppRule assigns backend only when its statement runs, so
     * reading it while the test object is built would hit an uninitialised lateinit.
     */
    private val ui get() = app.compose
    private val store get() = app.backend.store
    private val sellTitle = "出 H100 SXM5 8 卡整机，九九新"
    private val rentTitle = "RTX 4090 算力出租，整机 8 卡起租"
    private val searchLabel = T("app.home.search_placeholder")

    private fun tap(text: String) { app.waitFor(text); app.click(text) }
    /**
     * Back goes through the activity's OnBackPressedDispatcher on the main thread. waitForIdle
     * then lets the resulting navigation settle before the next lookup.
     */
    private fun back() { ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; ui.waitForIdle() }
    private fun openBaike() { app.waitFor(sellTitle); ui.onNodeWithContentDescription(T("app.baike.title")).performClick(); app.waitFor("H100 SXM5") }

    @Test fun kindTabListsThatKind() {
        app.waitFor(sellTitle)
        app.click(T("app.home.tab_rent"))
        app.waitFor(rentTitle)
        ui.onNodeWithText(sellTitle).assertDoesNotExist()
    }

    @Test fun searchFindsByCodeEmptyToastsAndBaikeHitOpens() {
        // The code comes from the store, so it matches whatever the seed holds. listListings
        // lowercases each search term and matches it against title, description, brand, model and
        // code.
        val code = store.listings.values.first { it.kind == "rent" }.code
        tap(searchLabel)
        tap("搜索")
        // An empty query is submitted first, and the expected result is a toast rather than a
        // list.
        app.waitFor(T("search.empty.toast"))
        app.type(searchLabel, code)
        app.click("搜索")
        tap(rentTitle)
        app.waitFor(code)
        back()
        // 4090 is expected to match both the rent listing and an encyclopedia entry; the test
        // follows the encyclopedia hit.
        app.field(searchLabel).performTextReplacement("4090")
        app.click("搜索")
        tap("GeForce RTX 4090")
        app.waitFor("官方信息")
    }

    @Test fun baikeListsSearchesAndOpensRelated() {
        openBaike()
        ui.onNodeWithText("ConnectX-7").assertExists()
        // The search box is the baike page's only editable node.
        ui.onNode(hasSetTextAction()).performTextInput("4090")
        app.click("搜索")
        // baikeList lowercases the query and strips its whitespace, then matches it against name,
        // brand, slug, brand label and aliases. Only one entry is expected to contain 4090.
        app.waitFor("共 1 个结果")
        ui.onNodeWithText("H100 SXM5").assertDoesNotExist()
        tap("GeForce RTX 4090")
        // The 5090 is reached from the 4090's detail page, through its successor or series links.
        // baikeDetail resolves those links by slug.
        tap("GeForce RTX 5090")
        app.waitFor("32GB GDDR7")
    }

    @Test fun baikeCategoryKeepsWholeCountInAllTab() {
        openBaike()
        // The stand-in holds both requests, so the first tab's load is cancelled while it waits.
        synchronized(store) { tap("数据中心加速卡 6"); tap("消费级显卡 2") }
        app.waitFor("共 2 个结果")
        // The pause gives the cancelled first load time to fail visibly, if it was going to,
        // before the check that no retry button appeared.
        Thread.sleep(500); ui.waitForIdle()
        ui.onNodeWithText(T("app.common.retry")).assertDoesNotExist()
        // The all tab shows matched.size, which is counted before the category filter. With no
        // query it stays the full encyclopedia size even while another category is selected.
        ui.onNodeWithText("全部 ${store.baike.size}").assertExists()
    }

    @Test fun baikeFeedbackNeedsFiveChars() {
        openBaike()
        ui.onNode(hasSetTextAction()).performTextInput("H20X")
        app.click("搜索")
        tap(T("app.baike.feedback"))
        // Restricting the match to nodes inside a dialog skips the baike search box, which also
        // accepts text.
        val box = ui.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        box.performTextInput("请收录")
        // The backend needs 5 to 500 code points. 请收录 has 3, so submit stays disabled. Appending a
        // space and H20 makes 7 and enables it. The trimmed text is stored as typed.
        ui.onNodeWithText("提交").assertIsNotEnabled()
        box.performTextInput(" H20")
        ui.onNodeWithText("提交").assertIsEnabled().performClick()
        app.waitFor("已提交反馈")
        assertEquals(listOf("请收录 H20"), store.feedback)
    }

    @Test fun detailOffersMembershipAndFavoriteLandsInFavTab() {
        tap(sellTitle)
        tap(T("app.list.favorite"))
        app.waitFor(T("app.list.favorited"))
        tap(T("detail.reveal"))
        tap(T("app.member.open"))
        // The detail title being gone shows that the membership page replaced the detail page. Two
        // backs return to home, where the favorite tab lists the saved listing.
        ui.onNodeWithText(T("app.list.detail_title")).assertDoesNotExist()
        back(); back()
        tap(T("app.list.favorite"))
        app.waitFor(sellTitle)
    }

    @Test fun memberSeesContact() {
        // The user is made a member before the detail loads, so listingJson and reveal both give
        // the seller's phone and wechat.
        store.makeMember(DEMO_PHONE, 30)
        tap(sellTitle)
        tap(T("detail.reveal"))
        app.waitFor("13900000002")
        app.waitFor("hd_suanli")
    }

    @Test fun reportIsAccepted() {
        tap(sellTitle)
        tap(T("app.list.report"))
        tap("虚假信息")
        app.type("补充说明（选填，最多 200 字）", "价格明显不对")
        app.click(T("app.common.submit"))
        app.waitFor("已提交，我们会尽快处理")
        // The tapped reason label is expected to reach the backend as the key fake. The optional
        // note is stored cut to 500 characters.
        assertEquals("fake", store.reports.single().reason)
    }

    @Test fun favoritesListsActiveAndExpiredAndRemoves() {
        val expired = store.listings.values.first { !it.isActive() }
        val rent = store.listings.values.first { it.kind == "rent" }
        // Both favorites are added on the server under its lock. The favorites endpoint splits
        // them into active and expired lists, and the expired one carries the expired label.
        synchronized(store) { store.user(DEMO_PHONE).favorites += listOf(rent.id, expired.id) }
        tap(T("app.list.favorite"))
        app.waitFor(rentTitle)
        app.waitFor(expired.title())
        ui.onNodeWithText(T("app.list.expired")).assertExists()
        ui.onAllNodesWithText("取消收藏").onFirst().performClick()
        ui.waitUntil(10_000) { ui.onAllNodesWithText(rentTitle).fetchSemanticsNodes().isEmpty() }
        // Removing the rent favorite must leave only the expired id in the user's set. So the
        // first remove button is expected to belong to the active listing.
        assertEquals(setOf(expired.id), store.user(DEMO_PHONE).favorites)
    }
}
