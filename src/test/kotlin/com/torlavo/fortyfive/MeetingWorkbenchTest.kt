/*
 * Drives the meeting workbench through Compose on Robolectric, then calls the member save and
 * remove actions directly. The UI test creates a group, adds a seeded prospect and a typed-in
 * member, edits one member's attendance and deposit, removes the other through a two-step
 * confirmation and syncs the group. It reads the server's rows after each step. The helpers show,
 * tap, type and press all scroll their target into view before acting, because the workbench is a
 * scrolling list that reloads after each save.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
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
class MeetingWorkbenchTest {
    @get:Rule
    val app = AppRule {
        // Seeds one prospect with an empty phone at the meeting stage; the add-member flow later
        // picks it by name.
        insert("prospects", JSONObject().put("name", "王五").put("phone", "").put("stage", "meeting"))
    }

    /**
     * Reads a table while holding the store's monitor and copies each row through its JSON text.
     * The returned objects therefore keep their values when the server later updates the stored
     * rows.
     */
    private fun rows(table: String) = synchronized(app.server.store) { app.user.table(table).map { JSONObject(it.toString()) } }

    /** Brings the node into the list's view: first its item, then the node itself (items can be taller than the screen). */
    private fun show(matcher: SemanticsMatcher) = app.waitFor {
        // After a save the list reloads; the node shows once that load is in.
        runCatching {
            // Either scroll throws while the node is not there yet; runCatching turns that into
            // false, so waitFor keeps polling.
            app.compose.onNodeWithTag("meeting-workbench").performScrollToNode(matcher)
            app.compose.onNode(matcher).performScrollTo()
        }.isSuccess
    }

    private fun tap(tag: String) {
        show(hasTestTag(tag))
        app.compose.onNodeWithTag(tag).performClick()
    }

    private fun type(label: String, text: String) {
        show(hasText(label))
        // The field is cleared before typing, so input replaces the current value instead of
        // appending to it; the second meeting-time entry relies on this.
        app.compose.onNodeWithText(label).performTextClearance()
        app.compose.onNodeWithText(label).performTextInput(text)
    }

    private fun press(text: String) {
        show(hasText(text))
        app.compose.onNodeWithText(text).performClick()
    }

    @Test
    fun aGroupIsCreatedStaffedEditedTrimmedAndSynced() {
        app.tab(Screen.Work)
        app.compose.onNodeWithText("铁板烧会议").performClick()
        app.waitForText("还没有铁板烧小组，先组织一个 7～10 人的小组。")
        app.compose.onNodeWithText("铁板烧会议工作台").assertIsDisplayed()

        type("小组名称", "周三铁板烧")
        type("会议时间", "下周三")
        press("创建小组")
        // A free-text time is refused with the format message, and no group row is stored.
        app.waitForText("请按 2025-01-01 19:30 的格式填写会议时间。")
        assertTrue(rows("teppanyaki_groups").isEmpty())
        type("会议时间", "2030-05-08 19:30")
        press("创建小组")
        // Waits on the store rather than the screen: the row count shows the create reached the
        // server.
        app.waitFor { rows("teppanyaki_groups").size == 1 }
        show(hasText("铁板烧小组已创建。"))
        val group = rows("teppanyaki_groups").single()
        // Fields the form never set come back with defaults: provider tencent, capacity 8 and
        // deposit 100.
        assertEquals(listOf("周三铁板烧", "tencent", 8, 100), listOf(group["title"], group["meeting_provider"], group["capacity"], group["deposit_amount"]))
        val groupId = group.getInt("id")

        tap("meeting-select-$groupId")
        app.waitForText("添加成员")
        // The first press on the add button opens the form and the second submits it, first with a
        // picked prospect, then with a typed name.
        press("添加成员")
        press("王五")
        press("添加成员")
        app.waitFor { rows("teppanyaki_members").size == 1 }
        press("添加成员")
        type("成员姓名", "赵六")
        press("添加成员")
        app.waitFor { rows("teppanyaki_members").size == 2 }
        // Ids are taken in insertion order: the first row is the prospect's member, the second the
        // typed one.
        val (wang, zhao) = rows("teppanyaki_members").map { it.getInt("id") }
        // Both reloads the add starts, of the group (its head count) and of its members, are in.
        show(hasText("2/8 人"))
        show(hasTestTag("meeting-member-$zhao"))
        assertEquals(listOf("王五", "赵六"), rows("teppanyaki_members").map { it["member_name"] })

        tap("member-edit-$wang")
        // The attendance label is matched only inside this member's card, so the same label
        // elsewhere cannot be clicked.
        app.compose.onNode(hasText("已到") and hasAnyAncestor(hasTestTag("meeting-member-$wang"))).performClick()
        tap("member-deposit-$wang")
        tap("member-save-$wang")
        // The chosen label is stored as attendance_status present, and the ticked deposit as
        // deposit_paid 1.
        app.waitFor { rows("teppanyaki_members").first()["attendance_status"] == "present" }
        assertEquals(1, rows("teppanyaki_members").first()["deposit_paid"])
        show(hasText("成员 · 已到 · 押金已交"))
        app.waitForText("成员 · 已到 · 押金已交")

        // Removal takes two taps. The first only arms a confirmation, and the row count stays at 2
        // until the confirm tap.
        tap("member-remove-$zhao")
        show(hasText("确认把 赵六 移出小组？"))
        app.compose.onNodeWithText("确认把 赵六 移出小组？").assertIsDisplayed()
        assertEquals(2, rows("teppanyaki_members").size)
        tap("member-remove-confirm-$zhao")
        app.waitFor { rows("teppanyaki_members").size == 1 }
        // The confirmation text must disappear once the removal has gone through.
        app.waitFor { app.compose.onAllNodesWithText("确认把 赵六 移出小组？").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("王五"), rows("teppanyaki_members").map { it["member_name"] })

        // After sync the group row has sync_status synced and a meeting_url. The open button must
        // start an activity whose data is exactly that URL.
        tap("meeting-sync-$groupId")
        app.waitFor { rows("teppanyaki_groups").single()["sync_status"] == "synced" }
        show(hasText("腾讯会议已同步，会议链接已生成。"))
        app.compose.onNodeWithText("腾讯会议已同步，会议链接已生成。").assertIsDisplayed()
        tap("meeting-open-$groupId")
        val opened = shadowOf(app.compose.activity).nextStartedActivity.dataString
        assertEquals(rows("teppanyaki_groups").single()["meeting_url"], opened)
    }

    /**
     * A refused save or removal shows the server's message and leaves the form or the armed
     * confirmation open without a reload; a save that goes through closes the form and reloads.
     */
    @Test
    fun refusedSaveAndRemoveKeepTheStepOpenAndShowTheServersMessage() = runBlocking {
        // A client signed in as the rule's user lets the member actions be called without any UI.
        val client = ApiClient(app.server.baseUrl, app.server.store.signIn(app.user))
        val member = synchronized(app.server.store) {
            val group = app.user.insert("teppanyaki_groups", JSONObject().put("title", "周会").put("capacity", 8))
            app.user.insert("teppanyaki_members", JSONObject().put("group_id", group.getInt("id")).put("member_name", "王五"))
        }.getInt("id")
        // Mutable states are passed to the actions as the screen would pass them. editing starts
        // on the member (form open), removing starts on 99 (an id with no row), and refresh counts
        // requested reloads.
        val editing = mutableIntStateOf(member)
        val removing = mutableIntStateOf(99)
        val busy = mutableStateOf(false)
        val message = mutableStateOf("")
        val refresh = mutableIntStateOf(0)
        val draft = List(4) { mutableStateOf("") }
        // The attendance value maybe is refused. The message is set, editing still points at the
        // member and refresh stays 0, so the form stays open with no reload.
        coroutineScope { MeetingMemberSubmit(this, busy, client, member, mutableStateOf("maybe"), mutableStateOf(true), draft[0], draft[1], message, editing, refresh)() }
        assertEquals(listOf("请选择签到状态。", member, 0), listOf(message.value, editing.intValue, refresh.intValue))
        // Removing id 99 fails with the server's message. The armed id stays 99 and editing is
        // left alone.
        coroutineScope { removeMemberClick(this, busy, client, 99, message, editing, removing, refresh)() }
        assertEquals(listOf("成员记录不存在或已移除。", member, 99, 0), listOf(message.value, editing.intValue, removing.intValue, refresh.intValue))
        // busy is cleared again after the refused calls, so the next action is not blocked.
        assertFalse(busy.value)
        // A valid save (absent, no deposit) clears editing to 0 and raises refresh to 1, which
        // closes the form and asks for one reload.
        coroutineScope { MeetingMemberSubmit(this, busy, client, member, mutableStateOf("absent"), mutableStateOf(false), draft[2], draft[3], message, editing, refresh)() }
        assertEquals(listOf("成员记录已更新。", 0, 1), listOf(message.value, editing.intValue, refresh.intValue))
        assertEquals("absent", rows("teppanyaki_members").single()["attendance_status"])
    }
}
