/*
 * The cards the team pieces call: a partner's summary card, the quick-add form for a partner, one
 * coaching task with its complete / cancel buttons, one replication level, the submit step of the
 * coaching board's form, and the labels the team screens show for server codes.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONArray
import org.json.JSONObject

/** The first n objects of array, in order. */
fun takeObjects(array: JSONArray, n: Int): JSONArray = JSONArray(toObjectList(array).take(n))

/** A partner's recorded event as a behaviour name the user understands. */
fun teamEventLabel(eventType: String): String = when (eventType) {
    "member_added" -> "加入团队名单"
    "status_updated" -> "更新伙伴状态"
    "coaching_scheduled" -> "安排带教任务"
    "coaching_completed" -> "完成带教任务"
    "coaching_cancelled" -> "取消带教任务"
    "replication_reminder" -> "收到复制提醒"
    else -> "伙伴行为"
}

/** Where a replication task's evidence comes back: a partner, a meeting or a behaviour record. */
fun String.teamAcceptanceText(): String = when (this) {
    "member" -> "伙伴记录"
    "meeting" -> "会议记录"
    "behavior" -> "行为记录"
    else -> "完成记录"
}

private fun optionLabel(options: List<Pair<String, String>>, key: String): String =
    options.firstOrNull { it.first == key }?.second.orEmpty()

/** A partner's card: name, status and masked phone, bound or not, weekly commitment and notes. */
@Composable
fun TeamMemberSummaryCard(member: JSONObject, onClick: () -> Unit) {
    CardBlock(Modifier.clickable(onClick = onClick)) {
        VisualCardHeader(
            readableText(member.optString("name"), "团队伙伴"),
            listOf(optionLabel(NativeAppContracts.teamStatusOptions, member.optString("status")), maskPhone(member.optString("phone")))
                .filter { it.isNotBlank() }.joinToString(" · "),
            Icons.Filled.Person,
            brandBlue,
            if (member.optInt("bound") == 1) "已绑定" else "待绑定",
        )
        val commitment = optionLabel(NativeAppContracts.commitmentOptions, member.optString("commitment_hours"))
        if (commitment.isNotBlank()) Text("投入：$commitment", color = muted, style = MaterialTheme.typography.bodySmall)
        val notes = readableText(member.optString("notes"))
        if (notes.isNotBlank()) Text(notes, color = ink, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Quick form for a new partner; the answer (with the invite link) shows under the button. */
@Composable
fun TeamMemberQuickAdd(client: ApiClient, onSaved: () -> Unit) =
    NamePhoneNotesQuickAdd(client, onSaved, "添加团队伙伴", "伙伴姓名", "备注", "保存伙伴", needsName = true, save = ::saveTeamMemberQuickAdd)

/**
 * One coaching task. A pending task takes a note on how it went and can be completed or
 * cancelled; onUpdate gets the new status key and that note.
 */
@Composable
fun TeamCoachingTaskCard(task: JSONObject, busy: Boolean, onUpdate: (String, String) -> Unit) {
    val status = task.optString("status")
    val notes = remember(task.optInt("id")) { mutableStateOf("") }
    val action = optionLabel(NativeAppContracts.teamCoachingActionOptions, task.optString("action_type")).ifBlank { "带教任务" }
    val member = readableText(task.optString("member_name"))
    val result = readableText(task.optString("result_notes"))
    Column(
        Modifier.fillMaxWidth().background(Color(0xFFF6F7F9), RoundedCornerShape(10.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        BusinessItemRow(
            BusinessListItem(
                title = if (member.isBlank()) action else "$member · $action",
                subtitle = listOf(readableText(task.optString("notes")), if (result.isBlank()) "" else "完成情况：$result")
                    .filter { it.isNotBlank() }.joinToString("\n"),
                meta = "计划完成：${cleanDate(task.optString("due_at"))}",
                badge = when (status) {
                    "completed" -> "已完成"
                    "cancelled" -> "已取消"
                    else -> "待完成"
                },
                accent = when (status) {
                    "completed" -> Color(0xFF2F7D5B)
                    "cancelled" -> muted
                    else -> brandBlue
                },
                icon = Icons.Filled.FactCheck,
            ),
        )
        if (status == "pending") {
            AppTextField("完成情况", notes.value, { notes.value = it })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { onUpdate("cancelled", notes.value) }, enabled = !busy, modifier = Modifier.weight(1f)) {
                    Text("取消任务")
                }
                Button(onClick = { onUpdate("completed", notes.value) }, enabled = !busy, modifier = Modifier.weight(1f)) {
                    Text(if (busy) "正在提交" else "确认完成")
                }
            }
        }
    }
}

/** One layer of the replication ladder: how many partners reached it, of all partners. */
@Composable
fun TeamReplicationLevelCard(level: JSONObject) {
    val count = level.optInt("count")
    val total = level.optInt("total")
    CardBlock {
        BusinessItemRow(
            BusinessListItem(
                title = readableText(level.optString("title"), "复制层级"),
                subtitle = readableText(level.optString("description")),
                meta = if (total > 0) "共 $total 位伙伴" else "还没有伙伴",
                badge = "$count 人",
                progress = if (total > 0) count.toFloat() / total else 0f,
                accent = Color(0xFF5B4BA0),
                icon = Icons.Filled.Groups,
            ),
        )
    }
}

/**
 * The coaching board's submit: posts the task for the chosen partner. On success the notes are
 * cleared, the due date is refilled three days out and the board reloads; the button comes back
 * either way.
 */
internal suspend fun submitTeamCoachingForm(
    client: ApiClient,
    submitting: MutableState<Boolean>,
    selectedMemberId: MutableIntState,
    actionType: MutableState<String>,
    dueAt: MutableState<String>,
    notes: MutableState<String>,
    message: MutableState<String>,
    refresh: MutableIntState,
) {
    submitting.value = true
    runCatching {
        client.post(
            NativeAppContracts.teamCoachingRecordsPath,
            NativeAppContracts.teamCoachingCreatePayload(selectedMemberId.intValue, actionType.value, dueAt.value, notes.value),
        )
    }.onSuccess { result ->
        message.value = displayMessage(asJsonObject(result.data).optString("message"), "带教任务已安排。")
        notes.value = ""
        dueAt.value = dateOffsetText(3)
        refresh.intValue += 1
    }.onFailure { error ->
        message.value = displayMessage(error.message, "带教任务保存失败。")
    }
    submitting.value = false
}
