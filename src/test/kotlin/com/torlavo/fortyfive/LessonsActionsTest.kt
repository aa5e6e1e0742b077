/*
 * Covers reading and completing a lesson, saving practice records, the course lock card, work-tab
 * actions and the refusal paths of those forms, with course access granted by the rule. openModule
 * and openLesson walk from the learning tab down to the first chapter and must run first in tests
 * that use lesson tags. Each success test checks the row written to lesson_progress,
 * lesson_practice or study_checkins, and the rule test ends by checking that all three stayed
 * empty.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LessonsActionsTest {
    @get:Rule
    val app = AppRule { entitlements += "course_access" }

    private fun tag(tag: String) = app.compose.onNodeWithTag(tag)
    private fun type(tag: String, text: String) = tag(tag).performTextInput(text)
    /**
     * Polls until at least one node with the tag exists; it cannot wait for a tag to vanish, so
     * tests that need that poll inline.
     */
    private fun waitForTag(tag: String) = app.waitFor { app.compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Uses the top bar's back button, found by its content description, not the system back.
     */
    private fun back() = app.compose.onNodeWithContentDescription("返回").performClick()

    private fun openModule() {
        app.tab(Screen.Learn)
        app.waitForText("45秒讲座 前四章")
        app.compose.onNodeWithText("45秒讲座 前四章").performClick()
        app.waitForText("第一章 拥有你的人生")
    }

    private fun openLesson() {
        openModule()
        app.compose.onNodeWithText("第一章 拥有你的人生").performClick()
        app.waitForText("用 45 秒讲清楚你为什么开始。")
    }

    @Test
    fun aLessonIsReadAndCompletedWithANote() {
        openModule()
        // The module starts with none of its four lessons complete.
        tag("lessons-progress").assertTextEquals("0 / 4")
        app.compose.onNodeWithText("第一章 拥有你的人生").performClick()
        app.waitForText("用 45 秒讲清楚你为什么开始。")
        app.compose.onNodeWithText("• 一句话开场").assertExists()
        tag("lesson-complete").performClick()
        waitForTag("lesson-note")
        type("lesson-note", "先讲自己的故事")
        // Completing a lesson asks for a note; once it is saved the button offers to edit it, and
        // the progress row holds lesson 101 of module 1 with the note.
        tag("lesson-note-save").performClick()
        app.waitForText("修改学习心得")
        val progress = app.user.table("lesson_progress").single()
        assertEquals(listOf(101, 1), listOf(progress.getInt("lesson_id"), progress.getInt("module_id")))
        assertEquals("completed" to "先讲自己的故事", progress.getString("status") to progress.getString("note"))
        back()
        // Back on the module, the header now counts one completed lesson.
        app.waitFor { app.compose.onAllNodesWithText("1 / 4").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aPracticeRecordIsSavedAndReadBack() {
        openLesson()
        tag("lesson-practice").performClick()
        app.waitForText("做完 2 个步骤，并记下对方的真实回应。")
        type("lesson-practice-action", "给李四讲了 45 秒开场")
        type("lesson-practice-result", "约了周六见面")
        tag("lesson-practice-save").performClick()
        app.waitForText("练习记录已保存。")
        // The history list is scrolled to the saved result so both history fields can be read.
        tag("lesson-practice-list").performScrollToNode(hasTestTag("lesson-practice-history-result"))
        tag("lesson-practice-history-action").assertTextEquals("给李四讲了 45 秒开场")
        tag("lesson-practice-history-result").assertTextEquals("约了周六见面")
        val record = app.user.table("lesson_practice").single()
        assertEquals(101, record.getInt("lesson_id"))
        // A saved practice record is stored with status done.
        assertEquals("给李四讲了 45 秒开场" to "done", record.getString("action_text") to record.getString("status"))
    }

    @Test
    fun withoutCourseAccessTheLessonAndTheListShowTheLockCard() {
        openModule()
        // The entitlement is removed after the list has loaded, so the next lesson opened must
        // show the lock card.
        app.user.entitlements -= "course_access"
        app.compose.onNodeWithText("第一章 拥有你的人生").performClick()
        waitForTag("course-access-required")
        back()
        // After going back, the list reloads with no lesson rows and shows the lock card exactly
        // once.
        app.waitFor {
            app.compose.onAllNodesWithText("第一章 拥有你的人生").fetchSemanticsNodes().isEmpty() &&
                app.compose.onAllNodesWithTag("course-access-required").fetchSemanticsNodes().size == 1
        }
    }

    @Test
    fun anActionIsRecordedAndOpened() {
        app.tab(Screen.Work)
        app.waitForText("行动安排")
        tag("action-add").performClick()
        waitForTag("action-title")
        type("action-title", "讲了一次 45 秒开场")
        type("action-target", "李四")
        type("action-notes", "他想先借书")
        tag("action-save").performClick()
        // The form has closed once its save button is gone; the new action then shows in the list
        // and opens its detail.
        app.waitFor { app.compose.onAllNodesWithTag("action-save").fetchSemanticsNodes().isEmpty() }
        app.waitForText("讲了一次 45 秒开场")
        app.compose.onNodeWithText("讲了一次 45 秒开场").performClick()
        app.waitForText("他想先借书")
        tag("action-detail-title").assertTextEquals("讲了一次 45 秒开场")
        val stored = app.user.table("study_checkins").single()
        assertEquals("李四" to "他想先借书", stored.getString("target_name") to stored.getString("notes"))
    }

    @Test
    fun formsThatBreakARuleShowTheirMessageAndStoreNothing() {
        // The action: the server wants what was done.
        app.tab(Screen.Work)
        app.waitForText("行动安排")
        tag("action-add").performClick()
        waitForTag("action-save")
        tag("action-save").performClick()
        // The message is waited for rather than asserted at once, because the refusal comes back
        // from the server.
        app.waitForText("请填写完成的动作。")
        back()
        // Practice: a blank action is stopped by the app, a date that doesn't exist by the server.
        openLesson()
        tag("lesson-practice").performClick()
        waitForTag("lesson-practice-action")
        tag("lesson-practice-save").performClick()
        // Asserted at once with no wait, since no server round trip is involved.
        tag("lesson-practice-message").assertTextEquals("请先写下这次的实际行动。")
        type("lesson-practice-action", "讲了开场")
        // 30 February doesn't exist, so the server refuses it with its date-format message.
        type("lesson-practice-reminder", "2025-02-30")
        tag("lesson-practice-save").performClick()
        app.waitForText("保存失败：提醒日期请按 2025-01-31 的格式填写。")
        // The note: the server wants one.
        back()
        // Back returns to the lesson page, where completing the lesson opens the note form.
        waitForTag("lesson-complete")
        tag("lesson-complete").performClick()
        waitForTag("lesson-note-save")
        tag("lesson-note-save").performClick()
        app.waitForText("请写下这一节的学习心得。")
        // None of the three tables got a row from any of the refused forms.
        assertTrue(listOf("lesson_practice", "lesson_progress", "study_checkins").all { app.user.table(it).isEmpty() })
    }
}
