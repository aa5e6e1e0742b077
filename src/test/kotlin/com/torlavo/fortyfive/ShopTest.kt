/*
 * Drives the shop, order, name-card and entitlement screens through Compose against the server's
 * store. The rule seeds one default shipping address. The helpers read or write the store under
 * its lock, insert orders directly, and wait for a tagged node before scrolling to it and clicking
 * it. Several tests change stored state behind the UI, for example marking orders paid, then use a
 * refresh control to check that the screen follows the stored status. webViews walks the view tree
 * to find the WebView the name-card editor loads.
 */
package com.torlavo.fortyfive

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    @get:Rule
    val app = AppRule {
        insert(
            "shipping_addresses",
            JSONObject().put("revision", 1).put("recipient_name", "张三").put("phone", "13912345678").put("province", "广东省")
                .put("city", "深圳市").put("district", "南山区").put("street", "科技园 1 号").put("is_default", true),
        )
    }

    /**
     * Runs the block while holding the store's monitor and returns its result; every store access
     * in this class goes through it.
     */
    private fun <T> store(read: () -> T): T = synchronized(app.server.store) { read() }

    /**
     * Copies rows through their JSON text, so assertions see a snapshot that later store changes
     * do not alter.
     */
    private fun orders() = store { app.user.table("orders").map { JSONObject(it.toString()) } }

    /** An order as checkout stores it, put straight into the stand-in's store. */
    private fun order(type: String, title: String, quantity: Int, status: String, vararg entitlements: String) = store {
        // Each order_no is FF plus the title, so titles give distinct numbers, and amount is 100
        // per unit.
        app.user.insert(
            "orders",
            JSONObject().put("order_no", "FF$title").put("product_type", type).put("title", title).put("quantity", quantity)
                .put("amount", 100 * quantity).put("status", status).put("payment_method", "wechat")
                .put("entitlements", JSONArray(entitlements.toList())).put("created_at", "2025-03-01 10:00:00"),
        ).getInt("id")
    }

    /**
     * Unlike onNodeWithTag, this does not fail when no node has the tag, so it can be polled and
     * negated.
     */
    private fun shown(tag: String) = app.compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

    private fun tap(tag: String) {
        // Screens load asynchronously, so the helper waits for the node before acting. It scrolls
        // before clicking so the click lands on a visible node.
        app.waitFor { shown(tag) }
        app.compose.onNodeWithTag(tag).performScrollTo()
        app.compose.onNodeWithTag(tag).performClick()
    }

    private fun openMe(row: String) {
        app.tab(Screen.Me)
        app.waitForText("账号与正版资格")
        // Scrolls the first scrollable container until the row is composed, then clicks the first
        // match in case the label appears more than once.
        app.compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(row))
        app.compose.onAllNodesWithText(row).onFirst().performClick()
    }

    @Test
    fun aCartByCategoryIsCheckedOutIntoUnpaidOrdersAfterABadPhoneIsRefused() {
        openMe("礼遇商店")
        tap("shop-category-course")
        // Picking the course category must hide product 1, which is outside that category.
        app.waitFor { !shown("shop-product-1") }
        tap("shop-add-4")
        tap("shop-category-book")
        tap("shop-add-2")
        app.waitForText("购物车（2）")
        tap("shop-open-cart")
        tap("shop-cart-plus-2")
        app.waitForText("共 3 件，合计 ¥2096")
        // The cart is also stored on the server, one shop_cart row per product with its quantity.
        assertEquals("[2:2, 4:1]", store { app.user.table("shop_cart").map { "${it.get("product_id")}:${it.get("quantity")}" }.toString() })

        tap("shop-checkout")
        app.waitFor { shown("shop-address-1") }
        // The buyer phone is prefilled with the account's number. Dropping one digit leaves ten,
        // and submit must refuse that without creating orders.
        app.compose.onNode(hasSetTextAction() and hasText("13800138000")).performTextReplacement("1380013800")
        tap("shop-submit")
        app.waitForText("请输入正确的 11 位购买人手机号。")
        assertEquals(emptyList<JSONObject>(), orders())

        app.compose.onNode(hasSetTextAction() and hasText("1380013800")).performTextReplacement("13800138000")
        tap("shop-submit")
        // A valid submit creates one unpaid order per cart product and copies the default address
        // into it. It also empties the stored cart.
        app.waitForText("已创建 2 笔订单，请完成付款。")
        app.compose.onNodeWithText("系统").assertIsDisplayed()
        val stored = orders()
        assertEquals(listOf("系统 2 unpaid", "45秒系统课程（一年） 1 unpaid"), stored.map { "${it.get("title")} ${it.get("quantity")} ${it.get("status")}" })
        assertEquals("科技园 1 号", stored[0].getJSONObject("shipping_address").getString("street"))
        assertTrue(store { app.user.table("shop_cart").isEmpty() })
    }

    @Test
    fun paymentStaysUnpaidUntilTestCodeMarksItPaidThenTheCourseEntitlementOpensTheLessons() {
        val id = order("course", "45秒系统课程（一年）", 1, "unpaid", "course_access")
        openMe("我的订单")
        tap("order-$id")
        // Paying opens a page under the server's /pay path, and refreshing still reports the order
        // as unpaid.
        tap("order-pay")
        app.waitForText("支付页面已打开，付款后返回并刷新支付状态。")
        val opened = shadowOf(app.compose.activity).nextStartedActivity.dataString.orEmpty()
        assertTrue(opened, opened.startsWith(app.server.baseUrl + "/pay?"))
        tap("order-refresh-payment")
        app.waitForText("当前支付状态：待支付。")
        app.compose.onNodeWithText("待付款").assertIsDisplayed()
        assertEquals(listOf("unpaid"), orders().map { it.getString("status") })

        // Marks the order paid directly in the store; the next refresh must report it as paid.
        store { app.user.find("orders", id)!!.put("status", "paid") }
        tap("order-refresh-payment")
        app.waitForText("当前支付状态：已支付。")
        tap("order-open-entitlements")
        // Opening course_access from the order's entitlements leads to the lessons, with no
        // access-required gate.
        tap("entitlement-open-course_access")
        app.waitForText("45秒讲座 前四章")
        assertFalse(shown("course-access-required"))
    }

    @Test
    fun theNameCardStudioCountsOnlyPaidBooksAndOpensItsEditorOnceUnlocked() {
        // Only paid book units count. Two paid books are counted; the 3 unpaid books and the paid
        // course are not. The screen asks for 3 more, so 5 unlocks the studio.
        order("book", "系统", 2, "paid")
        order("book", "45秒行动手册", 3, "unpaid")
        order("course", "45秒系统课程（一年）", 4, "paid", "course_access")
        openMe("名片生成器权益")
        app.waitForText("已累计 2 本")
        app.compose.onNodeWithText("再购买 3 本即可解锁。").assertIsDisplayed()

        // With every order paid there are 5 paid books, and the sync button reloads the count,
        // which unlocks the studio.
        store { app.user.table("orders").forEach { it.put("status", "paid") } }
        app.compose.onNodeWithText("同步状态").performClick()
        app.waitForText("名片工作室已解锁")
        app.compose.onNodeWithText("打开名片工作室").performClick()
        app.waitFor { shown("name-card-editor") }
        var url = ""
        // The WebView is read on the UI thread; its shadow gives the last URL it was asked to
        // load.
        app.compose.runOnUiThread {
            val web = webViews(app.compose.activity.window.decorView).single()
            url = shadowOf(web).lastLoadedUrl
        }
        assertEquals(app.server.baseUrl + "/name-card/editor", url)
    }

    @Test
    fun anExternalOrderIsClaimedOnlyWhenPaidToTheAccountsPhoneAndOnlyOnce() {
        store {
            // Adds two external orders to the server catalogue for the account's phone: index 0 is
            // unpaid and index 1 is paid, so their numbers end in 0 and 1.
            app.server.store.catalogue.getOrPut("external_orders") { mutableListOf() } += listOf("unpaid", "paid").mapIndexed { index, status ->
                JSONObject().put("order_no", "BD100$index").put("provider", "bd_luoxv").put("product_id", 4).put("status", status).put("receiver_phone", "13800138000")
            }
        }
        openMe("我的权益")
        app.waitFor { shown("entitlement-empty") }
        // Scrolls to the claim form, replaces the order number, submits, and waits for the
        // expected answer text.
        fun claim(orderNo: String, answer: String) {
            app.compose.onNodeWithTag("entitlement-screen").performScrollToNode(hasTestTag("external-order-claim"))
            app.compose.onNode(hasSetTextAction() and hasText("订单号")).performTextReplacement(orderNo)
            app.compose.onNodeWithText("领取订单权益").performScrollTo().performClick()
            app.waitForText(answer)
        }
        app.compose.onNodeWithText("orders.shop.example").assertExists()
        // An unknown number and an unpaid order are both refused; neither creates a local order or
        // shows the entitlement.
        claim("BD0000", "没有找到这笔订单，请核对订单号。")
        claim("BD1000", "这笔订单尚未付款，付款后再领取。")
        assertFalse(shown("entitlement-course_access"))
        assertEquals(emptyList<JSONObject>(), orders())

        // Claiming the paid order creates one paid local order that carries course_access, and the
        // entitlement appears on the screen.
        claim("BD1001", "订单已领取，45秒系统课程（一年）的权益已开通。")
        app.waitFor { runCatching { app.compose.onNodeWithTag("entitlement-screen").performScrollToNode(hasTestTag("entitlement-course_access")) }.isSuccess }
        assertEquals(listOf("BD1001 paid course_access"), orders().map { "${it.get("order_no")} ${it.get("status")} ${it.getJSONArray("entitlements").join(",").replace("\"", "")}" })
        // A second claim of the same number is refused, and no second order is created.
        claim("BD1001", "这笔订单已被领取。")
        assertEquals(1, orders().size)
    }

    /**
     * Searches the view tree depth-first for WebViews. A WebView's own children are not searched,
     * because the WebView branch matches before ViewGroup.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
