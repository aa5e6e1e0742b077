/*
 * Runs the signed-in app shell under Robolectric. It seeds one prospect with a past follow-up
 * date, one study check-in and course_access, then checks navigation. Each tab root shows stored
 * data, the plus menu opens a feature screen with a back button, a bad activation code leaves the
 * user unverified, and logging out clears the saved token. Back presses first return to Home, then
 * exit only on a second press within two seconds.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule
    val app = AppRule {
        // The follow-up date is already past, so this prospect is counted as due on the Home and
        // Customers tabs.
        insert("prospects", JSONObject().put("name", "李四").put("phone", "13900139000").put("relationship", "同事")
            .put("stage", "reading").put("score", 60).put("influence_level", 2).put("commitment_level", 1)
            .put("next_followup_at", "2020-01-01").put("notes", ""))
        insert("study_checkins", JSONObject().put("action_title", "讲了一次 45 秒开场").put("target_name", "李四")
            .put("notes", "").put("completed_at", "2025-01-02 10:00"))
        // course_access lets the Learn tab show the lesson titles the test waits for.
        entitlements += "course_access"
    }

    @Test
    fun eachTabRootShowsTheStoredRecords() {
        app.waitForText("跟进客户：李四")
        app.compose.onNodeWithText("你好，张三").assertIsDisplayed()
        app.tab(Screen.Customers)
        app.waitForText("李四")
        app.compose.onNodeWithText("1 位客户 · 1 位待跟进").assertIsDisplayed()
        app.tab(Screen.Work)
        app.waitForText("讲了一次 45 秒开场")
        app.tab(Screen.Learn)
        app.waitForText("45秒讲座 前四章")
        app.tab(Screen.Me)
        // The Me tab shows the account phone with only its first three and last four digits.
        app.waitForText("138****8000")
        app.compose.onNodeWithText("账号与正版资格").assertIsDisplayed()
    }

    @Test
    fun aFeatureOpensFromThePlusMenuUnderItsTitle() {
        app.tab(Screen.Work)
        app.waitForText("行动安排")
        app.compose.onNodeWithContentDescription("更多功能").performClick()
        app.compose.onNodeWithText("组织铁板烧小组").performClick()
        // A back button appearing is the sign that a feature screen, not a tab root, is open.
        app.waitFor { app.compose.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNodeWithText("组织铁板烧小组").assertIsDisplayed()
    }

    @Test
    fun activationIsRefusedAndTheUserStaysUnverified() {
        app.tab(Screen.Me)
        app.compose.onNodeWithText("账号与正版资格").performClick()
        app.waitForText("正版资格")
        app.compose.onNodeWithText("激活码").performTextInput("ABCD-1234")
        app.compose.onNodeWithText("激活").performClick()
        app.waitForText("激活失败，激活码无效或已被使用。")
        app.compose.onNodeWithText("张三 / 待激活 / 138****8000").assertIsDisplayed()
        // The server refused the code, so the stored user stays unverified and the header still
        // shows the pending state.
        assertFalse(app.user.verified)
    }

    @Test
    fun logOutReturnsToSignIn() {
        app.tab(Screen.Me)
        app.compose.onNodeWithText("账号与正版资格").performClick()
        app.waitForText("退出登录")
        app.compose.onNodeWithText("退出登录").performClick()
        app.waitFor { app.compose.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().isEmpty() }
        app.compose.onNodeWithTag("auth-submit").assertIsDisplayed()
        // Logging out leaves the saved token as an empty string.
        assertEquals("", SessionStore(app.compose.activity).getToken())
    }

    @Test
    fun backGoesHomeAndTwoBacksWithinTwoSecondsExit() {
        val activity = app.compose.activity
        // Calls the activity's back dispatcher on the UI thread, as a system back press does.
        fun back() = app.compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        app.tab(Screen.Customers)
        app.compose.waitForIdle()
        // From a tab other than Home, the first back press returns to Home instead of leaving.
        back()
        app.compose.onNodeWithTag("tab-Home").assertIsSelected()
        // On Home, back only shows the exit toast and arms the exit.
        back()
        assertEquals("再返回一次退出 45 秒系统", ShadowToast.getTextOfLatestToast())
        // 2.5 s later the arm has lapsed, so this press re-arms the exit instead of exiting.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2_500))
        back()
        assertFalse(activity.isFinishing)
        // This press comes 1.5 s after the re-arming one, inside the two-second window, so the
        // activity finishes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_500))
        back()
        assertTrue(activity.isFinishing)
    }
}
