package com.torlavo.fortyfive

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.torlavo.fortyfive.standin.today
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall 2400dp screen lets more of each page's content be laid out at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class TeamTest {
    @get:Rule
    val app = AppRule {
        insert("team_members", JSONObject().put("name", "李雷").put("phone", "13900139000").put("notes", "")
            .put("status", "learning").put("commitment_hours", "unknown").put("invite_code", "abc12345"))
    }

    /**
     * Waits for "行动安排" so the Work screen has loaded before its "更多功能" menu is clicked.
     */
    private fun open(title: String) {
        app.tab(Screen.Work)
        app.waitForText("行动安排")
        app.compose.onNodeWithContentDescription("更多功能").performClick()
        app.compose.onNodeWithText(title).performClick()
    }

    /**
     * Waiting until no "返回" node is left means the next step starts on a screen without a back
     * button.
     */
    private fun back() {
        app.compose.onNodeWithContentDescription("返回").performClick()
        app.waitFor { app.compose.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().isEmpty() }
    }

    private fun click(text: String) = app.compose.onNodeWithText(text).performClick()

    @Test
    fun aNewPartnerTypedInTheFormIsSavedAndListed() {
        app.tab(Screen.Work)
        app.waitForText("团队伙伴")
        click("团队伙伴")
        app.waitForText("李雷")
        app.compose.onNodeWithText("保存伙伴").assertIsNotEnabled()
        app.compose.onNodeWithText("伙伴姓名").performTextInput("王五")
        app.compose.onNodeWithText("手机号").performTextInput("13700137000")
        click("保存伙伴")
        // Excluding nodes with a set-text action leaves out the name field, so this waits for the
        // saved partner in the list.
        app.waitFor { app.compose.onAllNodes(hasText("王五") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The seeded partner is expected first and the new one second, in table order.
        assertEquals(listOf("李雷" to "13900139000", "王五" to "13700137000"), app.user.table("team_members").map { it.getString("name") to it.getString("phone") })
    }

    @Test
    fun aCoachingTaskScheduledForAPartnerIsCompletedOnTheBoard() {
        app.tab(Screen.Work)
        app.waitForText("团队伙伴")
        click("团队伙伴")
        app.waitForText("李雷")
        click("李雷")
        app.waitForText("安排下一项带教")
        app.compose.onNodeWithText("任务要求与验收结果").performTextInput("读完第一章")
        click("保存带教任务")
        app.waitForText("确认完成")
        app.compose.onNodeWithText("带教任务已安排。").assertExists()
        val task = app.user.table("team_coaching_records").single()
        // No date was typed, so the task should be stored with the form's default,
        // dateOffsetText(3).
        assertEquals(listOf("learning", "读完第一章", "pending", dateOffsetText(3)),
            listOf(task.getString("action_type"), task.getString("notes"), task.getString("status"), task.getString("due_at")))

        click("返回团队伙伴")
        app.waitForText("添加团队伙伴")
        back()
        open("带教记录")
        app.waitForText("李雷 · 学习辅导")
        app.compose.onNodeWithText("完成情况").performTextInput("已读完")
        click("确认完成")
        app.waitForText("已完成")
        app.compose.onNodeWithText("确认完成").assertDoesNotExist()
        // task was read before completion, so these checks rely on the store changing that same
        // record object.
        assertEquals("completed", task.getString("status"))
        assertEquals("已读完", task.getString("result_notes"))
    }

    @Test
    fun todaysRemindersAreMadeOnceForEachDueTask() {
        // Holds the store's lock for both inserts, since requests are served on other threads.
        synchronized(app.server.store) {
            // One task is due today and one in five days, so only one reminder is expected.
            listOf(today(), dateOffsetText(5)).forEach { due ->
                app.user.insert("team_coaching_records", JSONObject().put("member_id", 1).put("member_name", "李雷")
                    .put("action_type", "meeting").put("action_label", "铁板烧训练").put("due_at", due).put("notes", "").put("status", "pending"))
            }
        }
        open("团队复制")
        app.waitForText("生成今日复制提醒")
        app.compose.onNodeWithText("复制任务队列").assertExists()
        click("生成今日复制提醒")
        app.waitForText("已生成 1 条提醒，跳过 0 条重复提醒。")
        back()
        open("团队复制")
        app.waitForText("生成今日复制提醒")
        click("生成今日复制提醒")
        app.waitForText("已生成 0 条提醒，跳过 1 条重复提醒。")
        assertEquals(1, app.user.table("team_reminders").size)
    }

    @Test
    fun formsWaitForWhatTheyNeed() {
        open("带教记录")
        // substring = true because the empty-list message is part of a longer text.
        app.waitForText("还没有带教任务。", substring = true)
        app.compose.onNodeWithText("保存带教任务").assertIsNotEnabled()
        click("李雷")
        app.compose.onNodeWithText("保存带教任务").assertIsEnabled()
        // Clearing the planned date disables saving again even with a partner chosen.
        app.compose.onNodeWithText("计划完成日期").performTextClearance()
        app.compose.onNodeWithText("保存带教任务").assertIsNotEnabled()
        back()
        open("团队复制")
        // With no pending tasks, the generate button stays disabled.
        app.waitForText("本周复制任务已经处理完，可以继续复盘第一层质量。")
        app.compose.onNodeWithText("生成今日复制提醒").assertIsNotEnabled()
    }
}
