/*
 * End-to-end screen tests run under Robolectric. AppRule starts the API server, signs a user in
 * and launches the app. Each test seeds or reads the server's store, drives the Compose UI by tag
 * or text, and waits on a tag or text before asserting, because loads finish asynchronously. Store
 * rows are read and changed only while holding the store's lock, so seeding and inspection do not
 * interleave with other code holding it.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddressTokenBookTest {
    /**
     * A new rule per test gives a fresh server and user, so the address table starts empty.
     */
    @get:Rule
    val app = AppRule()

    /**
     * Rows are re-parsed from their JSON text inside the lock, so the assertions work on copies
     * that later writes to the store cannot change.
     */
    private fun stored() = synchronized(app.server.store) { app.user.table("shipping_addresses").map { JSONObject(it.toString()) } }

    /**
     * Scrolls first because forms and detail pages can place the target outside the viewport,
     * where the click would miss.
     */
    private fun tap(tag: String) = app.compose.onNodeWithTag(tag).performScrollTo().performClick()

    @Test
    fun anAddressIsAddedSetAsDefaultEditedAndDeleted() {
        app.tab(Screen.Me)
        app.waitForText("账号与正版资格")
        // The Me page scrolls, so the entry is brought into view inside the first scrollable
        // container before it is clicked.
        app.compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("收货地址"))
        app.compose.onNodeWithText("收货地址").performClick()
        app.waitFor { app.compose.onAllNodesWithTagExist("address-empty") }
        tap("address-add")
        // Each input is tagged address-<field>, so one loop fills all six.
        listOf("name" to "张三", "phone" to "12345678901", "province" to "广东省", "city" to "深圳市", "district" to "南山区", "street" to "科技园 1 号")
            .forEach { (field, value) -> app.compose.onNodeWithTag("address-$field").performScrollTo().performTextInput(value) }
        tap("address-save")
        // An eleven-digit number starting with 12 passes the length check but fails the format
        // check, so nothing is stored yet.
        app.waitForText("请输入正确的 11 位收货手机号。")
        // The error must be dismissed before the phone field can be edited.
        app.compose.onNodeWithTag("address-error-dismiss").performClick()
        app.compose.onNodeWithTag("address-phone").performTextClearance()
        app.compose.onNodeWithTag("address-phone").performTextInput("13912345678")
        tap("address-save")
        // The list line masks the middle four digits, so 13912345678 becomes 139****5678, followed
        // by the full address.
        app.waitForText("139****5678  广东省 深圳市 南山区 科技园 1 号")
        // The first address is stored but not made the default.
        assertEquals(listOf("张三" to false), stored().map { it.getString("recipient_name") to it.getBoolean("is_default") })

        app.compose.onNodeWithText("张三").performClick()
        app.waitFor { app.compose.onAllNodesWithTagExist("address-set-default") }
        tap("address-set-default")
        app.waitFor { app.compose.onAllNodesWithTagExist("address-default") }
        // Each update raises the stored revision by one: 2 after setting the default here, 3 after
        // the edit below.
        assertEquals(true to 2, stored().single().let { it.getBoolean("is_default") to it.getInt("revision") })

        tap("address-edit")
        app.waitFor { app.compose.onAllNodesWithTagExist("address-street") }
        app.compose.onNodeWithTag("address-street").performTextClearance()
        app.compose.onNodeWithTag("address-street").performTextInput("科技园 2 号")
        tap("address-save")
        app.waitForText("广东省 深圳市 南山区 科技园 2 号")
        assertEquals("科技园 2 号" to 3, stored().single().let { it.getString("street") to it.getInt("revision") })

        tap("address-delete")
        // Delete asks for confirmation, and only the confirm removes the row.
        app.compose.onNodeWithTag("address-confirm-delete").performClick()
        app.waitFor { app.compose.onAllNodesWithTagExist("address-empty") }
        assertEquals(emptyList<JSONObject>(), stored())
    }

    @Test
    fun theTokenBalanceCountsAPaidBundleAndTheStoredUsage() {
        // Calls the API directly with the token the store issues for this user, skipping the shop
        // screens.
        val client = ApiClient(app.server.baseUrl, app.server.store.signIn(app.user))
        val checkout = NativeAppContracts.shopCheckoutPayload(mapOf(6 to 1), "张三", "13800138000", "wechat", "")
        // The checkout response's data object lists the created orders; the first one is taken as
        // the bundle.
        val bundle = runBlocking { client.post(NativeAppContracts.shopCheckoutPath, checkout) }.data.requiredObject().getJSONArray("orders").getJSONObject(0)
        val billed = synchronized(app.server.store) {
            // Only this order is marked paid; the agent order inserted next stays unpaid.
            app.user.find("orders", bundle.getInt("id"))!!.put("status", "paid")
            app.user.insert("orders", JSONObject().put("product_type", "agent").put("title", "AI 训练包").put("quantity", 1).put("status", "unpaid"))
            // The block's value is the last insert's result, whose id forms the billed row's node
            // tag below.
            app.user.insert("ai_usage", JSONObject().put("created_at", "2025-03-02T10:00:00").put("billable_tokens", 300).put("billing_status", "pending"))
            app.user.insert("ai_usage", JSONObject().put("created_at", "2025-03-01T09:30:00").put("billable_tokens", 1500).put("billing_status", "billed"))
        }
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText("6. 问 AI 唐教练复盘"))
        app.compose.onNodeWithText("6. 问 AI 唐教练复盘").performClick()
        tap("ai-token-balance-link")
        // Waiting for the billed row's tag ensures the usage list has loaded before the balance is
        // read.
        app.waitFor { app.compose.onAllNodesWithTagExist("ai-token-usage-${billed.getInt("id")}") }
        // The expected figure carries the thousands separator the formatter adds, and holds with
        // one paid order, one unpaid order and both usage rows present.
        app.compose.onNodeWithTag("ai-token-available").assertTextEquals("98,200")
        app.compose.onNodeWithText("1,500 Token").assertExists()
        // The pending row's time is shown without the T separator or seconds, while its amount
        // stays a placeholder.
        app.compose.onNodeWithText("2025-03-02 10:00").assertExists()
        // The shop link sits below the usage list, so the balance screen is scrolled to it first.
        app.compose.onNodeWithTag("ai-token-balance-screen").performScrollToNode(hasTestTag("ai-token-open-shop"))
        tap("ai-token-open-shop")
        app.waitForText("礼遇商店")
    }

    @Test
    fun borrowingAfterTheBookUnlocksOnlyOnceABookOrderIsPaid() {
        val order = synchronized(app.server.store) {
            // The stored row is kept so its status can be changed in place below, under the same
            // lock.
            app.user.insert("orders", JSONObject().put("product_type", "book").put("title", "45秒讲座").put("quantity", 5).put("status", "unpaid"))
        }
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText("4. 先买书，再登记借阅"))
        app.compose.onNodeWithText("4. 先买书，再登记借阅").performClick()
        // With no paid book order, the page explains why and keeps the continue button disabled.
        app.waitForText("还没有查到已确认付款的书籍订单。付款未确认时，借书登记暂不可继续。")
        app.compose.onNodeWithTag("book-practice-continue-borrow").assertIsNotEnabled()
        synchronized(app.server.store) { order.put("status", "paid") }
        // The page is refreshed so it fetches the order's changed status.
        tap("book-practice-refresh")
        app.waitForText("订单已确认，可以登记借阅")
        tap("book-practice-continue-borrow")
        // The borrow form is recognised by its customer-picker tag.
        app.waitFor { app.compose.onAllNodes(hasTestTag("borrow-select-customer")).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNodeWithText("登记借出").assertExists()
    }

    @Test
    fun theBookFirstPageShowsTheThreePracticeBooks() {
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText("4. 先买书，再登记借阅"))
        app.compose.onNodeWithText("4. 先买书，再登记借阅").performClick()
        app.waitForText("书籍借阅练习")
        // For each spec, the book list is scrolled to its acceptance text so that the card's other
        // texts are composed before they are checked.
        NativeAppContracts.bookPracticeSpecs.forEach { book ->
            app.compose.onNodeWithTag("book-first-practice").performScrollToNode(hasText(book.acceptance))
            // onFirst tolerates a text that appears more than once on the page.
            listOf(book.step, book.title, book.subtitle, book.task).forEach { app.compose.onAllNodesWithText(it).onFirst().assertExists() }
            // Each card's image carries the book title as its content description.
            app.compose.onNodeWithContentDescription(book.title).assertExists()
        }
    }

    /**
     * Returns false instead of throwing when no node has the tag, which suits polling inside
     * waitFor.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTagExist(tag: String) =
        onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()
}
