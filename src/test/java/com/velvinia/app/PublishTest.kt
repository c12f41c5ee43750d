/*
 * Covers publishing through the app: the one-sentence form, the full form with tidying, an
 * attached image, the active-listing limit, editing, and take-down followed by republish.
 * openPublish opens the publish page, and publishQuick posts a sell listing and waits for the
 * success text. Results are checked in the backend's store, where the newest listing is read as
 * the last value of store.listings.
 */
package com.velvinia.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velvinia.app.data.T
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Publish (one sentence, full form, image, limit), edit, my listings. */
@RunWith(AndroidJUnit4::class)
class PublishTest {
    @get:Rule val app = AppRule()
    private val store get() = app.backend.store

    /**
     * More than one node carries the publish description, so the first one is clicked.
     */
    private fun openPublish() = app.compose.onAllNodesWithContentDescription(T("app.publish.title")).onFirst().performClick()

    private fun publishQuick(text: String) {
        app.click(T("app.publish.kind_sell"))
        app.type(T("app.publish.quick_placeholder"), text)
        app.click(T("publish.button"))
        app.waitFor(T("app.publish.success"))
    }

    @Test fun oneSentenceShowsCodeAndSecondHitsLimit() {
        openPublish()
        publishQuick("出 8 卡 H100 整机一台")
        app.waitFor(store.listings.values.last().code)
        app.click(T("app.publish.publish_again"))
        app.type(T("app.publish.quick_placeholder"), "再出一台 A100")
        app.click(T("publish.button"))
        // publish calls checkActiveLimit before it stores anything, so the second attempt is
        // refused while the first listing is still active.
        app.waitFor(T("app.publish.limit_active"))
    }

    @Test fun fullFormTidiesPasteAndSendsFields() {
        openPublish()
        app.click(T("app.publish.full_entry"))
        app.click(T("app.publish.kind_rent"))
        val desc = "详细描述：型号、配置、成色、交付方式等"
        app.type(desc, "出租  8 卡 H100\n\n\n\n深圳机房   可长租  ")
        app.click(T("app.publish.ai_format"))
        app.waitFor(T("app.publish.undo_format"))
        // format replaces each run of spaces, tabs and ideographic spaces with one space and trims
        // every line. It then cuts three or more newlines to two. So the four newlines here become
        // a single blank line, and the trailing spaces go.
        app.field(desc).assertTextEquals("出租 8 卡 H100\n\n深圳机房 可长租")
        listOf("GPU 显卡", "深圳", "99 新", "卡时").forEach(app::click)
        // The price is typed in yuan, and 1.8 is expected to reach the backend as 180 price cents.
        app.field("价格（元，不填为面议）").performTextReplacement("1.8")
        app.field("数量").performTextReplacement("8")
        app.field("品牌").performTextReplacement("NVIDIA")
        app.field("型号").performTextReplacement("H100")
        app.click(T("publish.button"))
        app.waitFor(T("app.publish.success"))
        val l = store.listings.values.last()
        // Each chip clicked above must arrive as its key: GPU 显卡 as gpu, 深圳 as shenzhen, 99 新 as
        // 99, and 卡时 as card_hour. applyFields rejects any key that is not in its option list.
        assertEquals(listOf("rent", "出租 8 卡 H100\n\n深圳机房 可长租", "gpu", "shenzhen", "99", 180L, "card_hour", 8, "NVIDIA", "H100"),
            listOf(l.kind, l.description, l.category, l.region, l.condition, l.priceCents, l.priceUnit, l.quantity, l.brand, l.model))
    }

    @Test fun pickedImageIsUploadedAndSent() {
        val png = File(app.compose.activity.cacheDir, "pick.png")
        // This writes an 8 by 8 PNG. The upload endpoint accepts only data whose first bytes look
        // like a PNG or a JPEG.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png)
        openPublish()
        app.click("相册选图")
        val shadow = shadowOf(app.compose.activity)
        // Robolectric records the picker intent the activity started. Answering it with RESULT_OK
        // and the file's URI plays the part of the user picking this image.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithContentDescription("已选图片").fetchSemanticsNodes().isNotEmpty() }
        publishQuick("出 4090 显卡一张，带图")
        // upload returns /m/uploads/ plus the stored key, and the listing's images must be exactly
        // those URLs.
        assertEquals(store.uploads.keys.map { "/m/uploads/$it" }, store.listings.values.last().images)
    }

    @Test fun editChangesTheListing() {
        openPublish()
        publishQuick("出 A800 一台")
        app.click(T("app.publish.my_listings"))
        app.waitFor("修改")
        app.click("修改")
        app.waitFor("出 A800 一台")
        app.field("详细描述：型号、配置、成色、交付方式等").performTextReplacement("出 A800 两台")
        app.click(T("app.common.save"))
        app.waitFor(T("app.publish.draft_saved"))
        app.waitFor("出 A800 两台")
        assertEquals("出 A800 两台", store.listings.values.last().description)
        // applyFields reads the whole form on edit, and a left-out price_cents clears the price.
        // So the unpriced quick listing must stay null.
        assertNull(store.listings.values.last().priceCents)
    }

    @Test fun takeDownMovesToExpiredAndRepublishBringsBack() {
        openPublish()
        publishQuick("出 L40S 四张")
        app.click(T("app.publish.my_listings"))
        app.waitFor("出 L40S 四张")
        app.click("下架")
        app.waitFor("信息已下架")
        app.click(T("app.list.expired"))
        app.waitFor("重新发布")
        app.click("重新发布")
        app.waitFor("已重新发布")
        // republish clears removed and sets new published and expiry times. The listing is then
        // active again and shows under the active tab.
        assertTrue(store.listings.values.last().isActive())
        app.click("展示中")
        app.waitFor("修改")
    }
}
