/*
 * Tests the learning tab's exam, course map and records pages with the course_access entitlement
 * granted, and checks the canSubmitQuiz rule directly. Lesson progress and quiz results are seeded
 * into the user's tables so each page has something to show. Exam submission is checked both on
 * screen and in the stored result.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LearningWorkbenchesTest {
    @get:Rule
    val app = AppRule { entitlements += "course_access" }

    private fun tag(tag: String) = app.compose.onNodeWithTag(tag)

    /** Opens a row of the learning list's "练习与记录" section. */
    private fun openLearningRow(title: String) {
        // Waits for the module title so the list has loaded, then scrolls the first scrollable
        // node to the row.
        app.tab(Screen.Learn)
        app.waitForText("45秒讲座 前四章")
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText(title))
        app.compose.onNodeWithText(title).performClick()
    }

    /**
     * Marks lesson 101 of module 1 completed, so the pages count one lesson learned.
     */
    private fun completeFirstLesson() =
        app.user.insert("lesson_progress", JSONObject().put("lesson_id", 101).put("module_id", 1).put("status", "completed"))

    @Test
    fun anExamWithOneWrongAnswerIsScoredAgainstThePassMark() {
        openLearningRow("题库考试")
        app.waitForText("提交考试")
        // Each tag joins a question id and an option; questions 11 to 14 are answered by choice
        // and 15 in free text.
        listOf("11-B", "12-C", "13-A", "14-B").forEach { tag("quiz-question-$it").performScrollTo().performClick() }
        tag("quiz-question-15-text").performScrollTo().performTextInput("下周跟进，约他聊读后感")
        tag("quiz-submit").performScrollTo().performClick()
        // Four of five correct gives 80, above the 60 pass mark shown beside it, so the exam is
        // passed.
        app.waitForText("80 分")
        app.compose.onNodeWithText("60 分").assertExists()
        app.compose.onNodeWithText("已通过").assertExists()
        app.compose.onNodeWithText("你的答案：B").assertExists()
        val stored = app.user.table("quiz_results").single()
        assertEquals(listOf(1, 80, 4, 1), listOf("bank_id", "score", "correct", "wrong").map(stored::getInt))
        assertTrue(stored.getBoolean("passed"))
    }

    @Test
    fun theCourseMapListsAModulesLessonsAndOpensALessonsPractice() {
        completeFirstLesson()
        app.tab(Screen.Learn)
        app.waitForText("45秒讲座 前四章")
        app.compose.onNodeWithContentDescription("更多功能").performClick()
        app.compose.onNodeWithText("课程地图").performClick()
        app.waitForText("1 / 4")
        // With only the first lesson complete, the map shows 1 of 4 and names the second chapter
        // as the next one.
        app.compose.onNodeWithText("已学 1 / 4 节，下一节：第二章 选择对的人").assertExists()
        app.compose.onNodeWithText("第二章 选择对的人").performScrollTo().performClick()
        app.waitForText("做完 2 个步骤，并记下对方的真实回应。")
    }

    @Test
    fun learningRecordsShowACompletedLessonAndEveryExamResult() {
        completeFirstLesson()
        (1..6).forEach { app.user.insert("quiz_results", JSONObject().put("bank_name", "第 $it 套题").put("score", 80).put("passed", true)) }
        openLearningRow("学习记录")
        app.waitForText("已学 1/4 节", substring = true)
        // The oldest result comes last, past the fourteenth line of the records.
        app.waitForText("第 1 套题", substring = true)
    }

    @Test
    fun submitWaitsForTheSelectedBanksQuestionsAndForNothingElseToRun() {
        // The defaults describe a state that can be submitted; each assert below changes one
        // argument.
        fun can(selected: Int = 1, loadedFor: Int = 1, count: Int = 5, banks: Boolean = false, questions: Boolean = false, submitting: Boolean = false, error: String = "") =
            canSubmitQuiz(selected, loadedFor, count, banks, questions, submitting, error)
        assertTrue(can())
        // No bank selected blocks submission even though the selected and loaded ids match.
        assertFalse(can(selected = 0, loadedFor = 0))
        // Questions still tagged with the previous bank, or none yet, can't be sent.
        assertFalse(can(selected = 2, loadedFor = 1))
        assertFalse(can(count = 0))
        assertFalse(can(banks = true))
        assertFalse(can(questions = true))
        assertFalse(can(submitting = true))
        assertFalse(can(error = "题目暂时无法读取。"))
    }
}
