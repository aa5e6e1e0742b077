/*
 * Exercises the home screen and its life-style page against a seeded prospect whose next follow-up
 * date lies in the past, so it shows among the reminders. Tests scroll the life-style list with
 * see before each tap or input, because items may be off screen or reloaded. They then compare the
 * summary text with rows copied back through records. The journey test adds a loan straight into
 * the store and checks the stage cards and the reminder card built from the stored records.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val app = AppRule {
        insert("prospects", JSONObject().put("name", "李四").put("phone", "13900139000").put("relationship", "同事")
            .put("stage", "reading").put("score", 60).put("influence_level", 2).put("commitment_level", 1)
            .put("next_followup_at", "2020-01-01").put("notes", ""))
    }

    private fun lifeList() = app.compose.onNodeWithTag("life-style-list")

    /**
     * Scrolls the life-style list until a node with the text shows (after any reload). The list
     * scrolls to the item holding it; performScrollTo then brings the node itself into view.
     */
    private fun see(text: String) = app.waitFor { runCatching { lifeList().performScrollToNode(hasText(text)) }.isSuccess }

    /**
     * tap and type both call see first, so the node exists and is scrolled into view before the
     * action.
     */
    private fun tap(text: String) {
        see(text)
        app.compose.onNodeWithText(text).performScrollTo().performClick()
    }

    private fun type(label: String, value: String) {
        see(label)
        app.compose.onNodeWithText(label).performTextInput(value)
    }

    private fun openLifeStyle() {
        app.waitForText("今日重点")
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText("生活路径"))
        app.compose.onNodeWithText("生活路径").performClick()
        see("90 天进度 0%")
    }

    /**
     * Copies every row by reparsing its JSON text while the store is locked, so the asserts read a
     * snapshot; a missing table gives an empty list.
     */
    private fun records(table: String) = synchronized(app.server.store) { app.user.tables[table].orEmpty().map { JSONObject(it.toString()) } }

    @Test
    fun savingTheLifeProfileUpdatesTheSummary() {
        openLifeStyle()
        see("待填写")
        // Text that is not a number is refused with the message below, and the field is cleared
        // before the valid figure is typed.
        type("每月收入（元）", "两万")
        tap("保存生活档案")
        see("时间、收入、支出和应急月数请填写不小于 0 的数字。")
        app.compose.onNodeWithText("每月收入（元）").performTextClearance()
        type("每月收入（元）", "20000")
        type("每月支出（元）", "12000")
        type("每周可投入（小时）", "12")
        type("健康目标", "每天走一万步")
        type("自由目标", "每年带家人旅行")
        tap("保存生活档案")
        // The summary shows income minus expenses, 20000 - 12000 = 8000, and a saved profile on
        // its own brings the 90-day progress to 20%.
        see("8000 元")
        see("90 天进度 20%")
        val stored = records("life_profile").single()
        assertEquals(listOf(20000.0, 12000.0, 12.0), listOf("monthly_income", "monthly_expenses", "weekly_available_hours").map(stored::getDouble))
        assertEquals(listOf("每天走一万步", "每年带家人旅行"), listOf("health_goal", "freedom_goal").map(stored::getString))
    }

    @Test
    fun wishesAndCommitmentsMoveTheNinetyDayProgress() {
        openLifeStyle()
        tap("添加心愿")
        tap("保存心愿")
        // An empty wish is refused and nothing is stored.
        see("请写下心愿。")
        assertEquals(0, records("life_wishes").size)
        type("心愿标题", "带家人旅行")
        tap("保存心愿")
        see("已实现 0/1")
        tap("添加承诺")
        type("承诺事项", "每周运动三次")
        tap("保存承诺")
        see("已兑现 0/1")
        // By the asserted figures, one open wish and one open commitment give 40%, and completing
        // both lifts it to 80%.
        see("90 天进度 40%")
        tap("标记实现")
        see("已实现 1/1")
        tap("标记兑现")
        see("已兑现 1/1")
        see("90 天进度 80%")
        assertEquals("completed", records("life_wishes").single().getString("status"))
        assertEquals("completed", records("life_commitments").single().getString("status"))
    }

    @Test
    fun theJourneyShowsTheStagesOfTheStoredRecordsAndALoanDueForFollowUpAmongTheReminders() {
        // Inserted under the store's lock; the due date is far ahead but the next follow-up date
        // is past, so the loan is listed among the reminders.
        synchronized(app.server.store) {
            app.user.insert("borrow_records", JSONObject().put("prospect_name", "王五").put("book_title", "系统")
                .put("status", "borrowed").put("borrowed_at", "2019-12-20").put("due_at", "2099-01-01")
                .put("next_followup_at", "2020-01-02").put("followup_count", 0))
        }
        // Below the due loan, the customer's row may start out of view: scroll to it once loaded.
        app.waitFor { runCatching { app.compose.onNode(hasScrollAction()).performScrollToNode(hasText("跟进客户：李四")) }.isSuccess }
        app.compose.onNodeWithText("跟进客户：李四").performClick()
        // Matches text inside the card with the given tag; substring matching lets a card's longer
        // text match.
        fun inCard(tag: String, text: String): SemanticsMatcher = hasAnyAncestor(hasTestTag(tag)) and hasText(text, substring = true)
        // The loan reaches stage 2; stage 1, with no lesson learned, is the one in progress.
        app.waitFor { app.compose.onAllNodes(inCard("journey-stage-2", "已完成")).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(inCard("journey-stage-2", "借出 1 本书")).assertExists()
        // Stage n's card is tagged journey-stage-n, and the zip pairs each expected status with
        // its title, so index 1 checks that stage 2 is completed and carries the follow-up title.
        listOf("进行中", "已完成", "未开始", "未开始", "未开始").zip(listOf("1 学懂", "2 跟进", "3 成交", "4 复制", "5 证据")).forEachIndexed { index, (status, title) ->
            app.compose.onNode(inCard("journey-stage-${index + 1}", status)).assertExists()
            app.compose.onNode(inCard("journey-stage-${index + 1}", title)).assertExists()
        }
        // The reminder card is tagged with its endpoint path and must list both the due loan and
        // the overdue customer.
        app.waitFor { runCatching { app.compose.onNode(hasScrollAction()).performScrollToNode(inCard("endpoint-/api/reminder-center", "跟进借书：王五《系统》")) }.isSuccess }
        app.compose.onNode(inCard("endpoint-/api/reminder-center", "跟进客户：李四")).assertExists()
    }

    @Test
    fun theCoachPageOpensTheTokenBalance() {
        openLifeStyle()
        tap("打开AI问答")
        // The balance link appears once the coach page has loaded; tapping it opens the token
        // balance page.
        app.waitFor { app.compose.onAllNodes(hasTestTag("ai-token-balance-link")).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNodeWithTag("ai-token-balance-link").performClick()
        app.waitForText("Token 余额与用量")
    }
}
