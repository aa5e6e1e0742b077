/*
 * Screen tests for the customer board and the borrow workbench, run on a tall screen. AppRule's
 * setup seeds two prospects and one loan. open reaches a page through the Customers tab's more
 * menu. click waits until its text is unique before pressing it, and metric reads a dashboard
 * figure from the node after its label. Each test drives the UI, waits for the confirmation text,
 * then checks both the reloaded figures and the rows the server stored.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 411×2400 dp screen lets long pages lay out more of their content at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class CrmWorkbenchTest {
    @get:Rule
    val app = AppRule {
        // Only name, phone, stage and next follow-up vary; the other columns are fixed.
        fun prospect(name: String, phone: String, stage: String, next: String) = insert(
            "prospects", JSONObject().put("name", name).put("phone", phone).put("relationship", "同事").put("stage", stage)
                .put("score", 60).put("influence_level", 2).put("commitment_level", 1).put("next_followup_at", next).put("notes", ""),
        )
        // One prospect is new with no follow-up date; the other is in the reading stage with a
        // follow-up due today.
        prospect("李四", "13900139000", "new", "")
        prospect("王五", "13700137000", "reading", dateOffsetText(0))
        // The loan refers to prospect id 1, was borrowed five days ago, is due in ten, and has a
        // follow-up due today.
        insert(
            "borrow_records", JSONObject().put("prospect_id", 1).put("prospect_name", "李四").put("book_title", "系统")
                .put("status", "borrowed").put("borrowed_at", dateOffsetText(-5)).put("due_at", dateOffsetText(10))
                .put("next_followup_at", dateOffsetText(0)).put("returned_at", "").put("last_followed_at", "")
                .put("followup_count", 0).put("commitment_hours", "unknown").put("notes", ""),
        )
    }

    /**
     * The pages are not tabs: they are listed by title in the more-functions menu on the Customers
     * tab.
     */
    private fun open(title: String) {
        app.tab(Screen.Customers)
        app.waitForText("跟进队列")
        app.compose.onNodeWithContentDescription("更多功能").performClick()
        app.compose.onNodeWithText(title).performClick()
    }

    /** Clicks the text once it shows: after a save, the workbench reloads before it does. */
    private fun click(text: String) {
        // onNodeWithText fails when several nodes match, so the wait also covers a text that
        // briefly appears twice while the page reloads.
        app.waitFor { app.compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
        app.compose.onNodeWithText(text).performClick()
    }
    private fun field(label: String) = app.compose.onNodeWithText(label)
    /**
     * Scrolls the tagged list until a node with the text is composed.
     */
    private fun scrollTo(list: String, text: String) = app.compose.onNodeWithTag(list).performScrollToNode(hasText(text))

    /** The value shown next to a metric's label (the first text with that label: the top card). */
    private fun metric(label: String): String {
        // Takes the first node with the label, then the sibling right after it under the same
        // parent. At start, the total-list label's sibling reads "2 人". The label must have a
        // following sibling, or the index is out of range.
        val node = app.compose.onAllNodes(hasText(label)).onFirst().fetchSemanticsNode()
        val siblings = node.parent!!.children
        return siblings[siblings.indexOfFirst { it.id == node.id } + 1].config[SemanticsProperties.Text].joinToString()
    }

    @Test
    fun aProspectsStageAndScoreMoveTheBoardAndAContactLandsInTheTimeline() {
        open("客户推进看板")
        app.waitForText("李四")
        assertEquals(listOf("2 人", "1 人", "1 人", "0 人"), listOf("总名单", "待跟进", "阅读中", "会议培养").map(::metric))
        click("李四")
        app.waitForText("维护客户资料")
        // Moves the new prospect into the reading stage.
        click("阅读中")
        // The score slider is the only node with SetProgress, and setting it to 80 replaces the
        // seeded 60.
        app.compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        click("保存客户资料")
        app.waitForText("客户推进资料已保存。")
        // The profile's summary line confirms the saved stage and score.
        scrollTo("prospect-profile", "阶段：阅读中 · 推进评分 80 分")
        app.compose.onNodeWithText("推进评分：80 分").assertExists()
        // The first prospect row now stores the reading stage and a score of 80.
        assertEquals(listOf("reading", 80), app.user.table("prospects")[0].let { listOf(it.getString("stage"), it.getInt("score")) })

        scrollTo("prospect-profile", "记录本次联系")
        // The phone-contact option is stored with activity type phone.
        click("电话联系")
        field("联系结果").performTextInput("答应本周读完第一章")
        click("保存联系记录")
        app.waitForText("联系记录已保存。")
        scrollTo("prospect-profile", "答应本周读完第一章")
        assertEquals("phone", app.user.table("prospect_activities").single().getString("activity_type"))

        click("返回客户推进看板")
        // The board shows the new score once it reloads; after that, both prospects count as
        // reading.
        app.waitForText("80 分")
        assertEquals(listOf("2 人", "0 人"), listOf("阅读中", "会议培养").map(::metric))
    }

    @Test
    fun aLoanIsFollowedUpAndReturnedInlineAndTheProgressFollows() {
        open("借书工作台")
        app.waitForText("李四《系统》")
        assertEquals(listOf("1 本", "1 本", "0 本"), listOf("在借", "待跟进", "已归还").map(::metric))
        click("记录跟进")
        // Opens the inline follow-up form and picks the interested status.
        click("有兴趣")
        // Moving the next follow-up a week ahead takes the loan off the follow-up count.
        field("下次跟进日期").performTextReplacement(dateOffsetText(7))
        field("跟进备注").performTextInput("读到第三章")
        click("保存跟进")
        app.waitForText("跟进已记录。")
        app.waitFor { metric("待跟进") == "0 本" }
        click("登记归还")
        // A return needs a separate confirmation step.
        click("确认归还")
        app.waitForText("已确认归还。")
        app.waitFor { metric("已归还") == "1 本" }
        assertEquals("0 本", metric("在借"))
        val loan = app.user.table("borrow_records").single()
        // The return is stored with one follow-up counted and a return date of today.
        assertEquals(listOf("returned", 1, dateOffsetText(0)), listOf(loan.getString("status"), loan.getInt("followup_count"), loan.getString("returned_at")))
    }

    @Test
    fun aQuickAddedProspectBorrowsABookAndAnEmptyNameIsRefused() {
        open("借书工作台")
        app.waitForText("李四《系统》")
        scrollTo("borrow-workbench", "保存名单")
        click("保存名单")
        // An empty name is refused, and no prospect is added.
        app.waitForText("请填写客户姓名。")
        assertEquals(2, app.user.table("prospects").size)
        field("对象姓名").performTextInput("王小明")
        click("保存名单")
        app.waitForText("客户已添加。")
        scrollTo("borrow-workbench", "快速登记借书")
        // The new prospect appears in the quick-borrow picker.
        app.waitForText("王小明")
        click("王小明")
        // The weekly-hours choice is stored as the code 5-10.
        click("每周 5～10 小时")
        click("登记借出")
        app.waitForText("借书已登记。")
        // No book is chosen in this test, and the loan line shows the title the form used.
        app.waitForText("王小明《45秒讲座 拥有你的人生》")
        val loan = app.user.table("borrow_records").last()
        // The loan links to the new prospect by id and copies its name.
        assertEquals(listOf(app.user.table("prospects").last().getInt("id"), "王小明", "5-10"), listOf(loan.getInt("prospect_id"), loan.getString("prospect_name"), loan.getString("commitment_hours")))
    }

    @Test
    fun aFollowUpPrefillKeepsOnlyAListedStatusAndADate() {
        val selected = mutableIntStateOf(0)
        val mode = mutableStateOf("")
        val status = mutableStateOf("")
        val next = mutableStateOf("")
        val notes = mutableStateOf("旧备注")
        val message = mutableStateOf("旧消息")
        // Calling the prefill once writes into the six states passed to it, using record id 7.
        fun prefill(record: JSONObject) = BorrowFollowupPrefill(7, record, selected, mode, status, next, notes, message)()
        prefill(JSONObject().put("status", "interested").put("next_followup_at", "2030-01-02 09:30"))
        // The listed status is kept, only the date part of the timestamp is kept, and the old
        // notes and message are cleared.
        assertEquals(listOf(7, "followup", "interested", "2030-01-02", "", ""), listOf(selected.intValue, mode.value, status.value, next.value, notes.value, message.value))
        // "returned" is not a follow-up option, and a "null" date is blank.
        prefill(JSONObject().put("status", "returned").put("next_followup_at", "null"))
        // The status falls back to borrowed, and the blank date becomes three days from today.
        assertEquals(listOf("borrowed", dateOffsetText(3)), listOf(status.value, next.value))
    }
}
