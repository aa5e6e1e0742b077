/*
 * Drives the customer screens end to end under Robolectric, against the in-process server that
 * AppRule seeds with one prospect before each test. Each test taps Compose nodes found by test tag
 * or visible text, waits for the UI to settle through the waitFor helpers, then checks both what
 * is shown and the rows the server stored in the user's tables. Tests that start from the seeded
 * customer's detail page call openLisi first.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomersTest {
    @get:Rule
    val app = AppRule {
        // One prospect with an empty next follow-up date, so it counts as a customer but not as
        // one due for follow-up; the tests that call single() rely on it being the only row at the
        // start.
        insert("prospects", JSONObject().put("name", "李四").put("phone", "13900139000").put("relationship", "同事")
            .put("stage", "new").put("score", 60).put("influence_level", 2).put("commitment_level", 1)
            .put("next_followup_at", "").put("notes", ""))
    }

    private fun tag(tag: String) = app.compose.onNodeWithTag(tag)
    /**
     * Polls until the tag is present (shown = true) or gone (shown = false); its absence is how
     * tests detect that a form closed after a successful save.
     */
    private fun waitForTag(tag: String, shown: Boolean = true) =
        app.waitFor { app.compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() == shown }
    /**
     * A getter, so the table is read again at each access and every assertion sees it as it is at
     * that moment.
     */
    private val prospects get() = app.user.table("prospects")
    private val loans get() = app.user.table("borrow_records")

    /**
     * Leaves the seeded customer's detail page open; the follow-up button's tag is the sign that
     * the page has loaded.
     */
    private fun openLisi() {
        app.tab(Screen.Customers)
        app.waitForText("李四")
        app.compose.onNodeWithText("李四").performClick()
        waitForTag("customer-followup")
    }

    @Test
    fun aCustomerAddedShowsInTheListAndItsDetailAndABadPhoneIsRefused() {
        app.tab(Screen.Customers)
        app.waitForText("李四")
        app.compose.onNodeWithContentDescription("添加客户").performClick()
        tag("customer-name").performTextInput("王小明")
        tag("customer-phone").performTextInput("12345")
        tag("customer-save").performClick()
        // The five-digit phone is refused before anything is stored, so the table still holds only
        // the seeded row.
        app.compose.onNodeWithText("请输入正确的 11 位手机号。").assertExists()
        assertEquals(1, prospects.size)
        tag("customer-phone").performTextReplacement("13912345678")
        tag("customer-save").performClick()
        waitForTag("customer-save", shown = false)
        app.waitForText("王小明")
        assertEquals("13912345678", prospects.last().getString("phone"))
        assertEquals(60, prospects.last().getInt("score"))
        // The summary counts both customers and expects none of them to be due for follow-up.
        app.compose.onNodeWithText("2 位客户 · 0 位待跟进").assertExists()
        app.compose.onNodeWithText("王小明").performClick()
        app.waitForText("13912345678")
        app.compose.onNodeWithText("新名单").assertExists()
    }

    @Test
    fun aFollowUpIsRecordedAndSetsTheNextDate() {
        openLisi()
        tag("customer-followup").performClick()
        waitForTag("customer-followup-save")
        // Saving with no outcome is refused at once; choosing the phone contact type and typing an
        // outcome then lets the save through.
        tag("customer-followup-save").performClick()
        app.compose.onNodeWithText("请填写本次联系结果。").assertExists()
        app.compose.onNodeWithText("电话联系").performClick()
        tag("customer-followup-outcome").performTextInput("答应本周读完前两章")
        tag("customer-followup-save").performClick()
        // A saved follow-up moves the customer's next follow-up to the date dateOffsetText(3)
        // gives, both on screen and in the stored row.
        app.waitForText("下次跟进：${dateOffsetText(3)}")
        val activity = app.user.table("prospect_activities").single()
        assertEquals("phone", activity.getString("activity_type"))
        assertEquals("答应本周读完前两章", activity.getString("outcome"))
        assertEquals(dateOffsetText(3), prospects.single().getString("next_followup_at"))
    }

    @Test
    fun aRefusalFromTheServerShowsItsMessageAndTheFormStays() {
        openLisi()
        tag("customer-followup").performClick()
        waitForTag("customer-followup-save")
        // Deleting the customer on the store after the form opened makes the save fail on the
        // server; the edit holds the store's lock, as the other direct store edits in these tests
        // do.
        synchronized(app.server.store) { prospects.clear() }
        tag("customer-followup-outcome").performTextInput("聊过了")
        tag("customer-followup-save").performClick()
        // The server's refusal text is shown, the form stays open for another try, and no activity
        // row is written.
        app.waitForText("客户不存在或已删除。")
        tag("customer-followup-save").assertExists()
        assertEquals(0, app.user.table("prospect_activities").size)
    }

    @Test
    fun anEditChangesTheStoredCustomer() {
        openLisi()
        tag("customer-edit").performClick()
        waitForTag("customer-save")
        // Picking the reading stage chip is stored as "reading", and its label is checked on
        // screen after the save.
        app.compose.onNodeWithText("阅读中").performClick()
        tag("customer-relationship").performTextReplacement("老同学")
        tag("customer-save").performScrollTo().performClick()
        waitForTag("customer-save", shown = false)
        app.waitForText("老同学")
        assertEquals("reading", prospects.single().getString("stage"))
        assertEquals("老同学", prospects.single().getString("relationship"))
        app.compose.onNodeWithText("阅读中").assertExists()
    }

    @Test
    fun aBookIsLentToAPickedCustomerFollowedUpAndReturnedAndTheListFiltersFollow() {
        // The customer picker tags each row with the prospect id, so the seeded row's id finds its
        // entry.
        val id = prospects.single().getInt("id")
        app.tab(Screen.Customers)
        app.waitForText("李四")
        tag("borrow-add").performScrollTo().performClick()
        waitForTag("borrow-create-save")
        // Saving before a borrower is picked is refused with a prompt to choose one from the
        // customer list.
        tag("borrow-create-save").performScrollTo().performClick()
        app.compose.onNodeWithText("请从客户名单选择借阅人。").assertExists()
        tag("borrow-select-customer").performScrollTo().performClick()
        waitForTag("borrow-customer-$id")
        tag("borrow-customer-$id").performClick()
        waitForTag("borrow-customer-picker", shown = false)
        // The picked customer's phone appearing on the form confirms that the picker filled in the
        // borrower.
        app.waitForText("13900139000")
        app.compose.onNodeWithText("系统").performScrollTo().performClick()
        tag("borrow-create-notes").performScrollTo().performTextInput("先读第一章")
        tag("borrow-create-save").performScrollTo().performClick()
        waitForTag("borrow-status")
        val loan = loans.single()
        assertEquals(id, loan.getInt("prospect_id"))
        assertEquals("系统", loan.getString("book_title"))
        tag("borrow-status").assertTextEquals("借阅中")

        // The continue-chapter action opens the form with its notes prefilled with the chapter
        // question, and that text is saved as the follow-up's notes.
        tag("borrow-detail-continue-chapter").performScrollTo().performClick()
        waitForTag("borrow-action-save")
        tag("borrow-action-notes").assert(hasText("读到哪一章了？"))
        app.compose.onNodeWithText("有兴趣").performClick()
        tag("borrow-action-save").performScrollTo().performClick()
        app.waitForText("已有跟进记录，继续推进阅读行动")
        // loan was read before these steps, so these asserts expect the stored record to be
        // updated in place: status interested and one follow-up counted.
        assertEquals("interested", loan.getString("status"))
        assertEquals(1, loan.getInt("followup_count"))
        assertEquals("读到哪一章了？", app.user.table("borrow_followups").single().getString("notes"))

        app.compose.onNodeWithText("归还").performClick()
        waitForTag("borrow-action-save")
        tag("borrow-action-save").performScrollTo().performClick()
        app.waitForText("已归还，借阅关系结束")
        assertEquals("returned", loan.getString("status"))
        // Returning the book stamps the date that MobileDates.today() gives.
        assertEquals(MobileDates.today(), loan.getString("returned_at"))

        // System back is dispatched on the UI thread to leave the loan detail for the customer
        // list.
        app.compose.activity.runOnUiThread { app.compose.activity.onBackPressedDispatcher.onBackPressed() }
        app.waitForText("李四")
        app.compose.onNode(hasText("借书记录") and hasClickAction()).performScrollTo().performClick()
        // The count reads shown / total: filtering to active loans leaves 0 of 1, and filtering to
        // returned brings the one loan back, found by its id tag.
        app.waitForText("1 / 1")
        app.compose.onAllNodesWithText("借阅中")[0].performClick()
        app.waitForText("0 / 1")
        app.compose.onNodeWithText("没有找到相关借阅").assertExists()
        app.compose.onAllNodesWithText("已归还")[0].performClick()
        app.waitForText("1 / 1")
        tag("borrow-row-${loan.getInt("id")}").assertExists()
    }
}
