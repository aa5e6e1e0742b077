/*
 * Renders the member-training section of a meeting workbench: a header and three count tiles read
 * from a JSON summary, then either a button that opens an add-member form or the form itself.
 * Every input, flag and counter lives in MutableState holders supplied by the caller, so values
 * survive recomposition and are shared with the rest of the screen. Submitting launches a
 * coroutine that sends the member through the API client. On success it shows a confirmation,
 * collapses the form, clears the two free-text fields and bumps refreshKey so the caller can
 * reload. On failure it shows the error and keeps the form open with its input.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own. Each value the form edits belongs to the caller, and this
 * class only reads and writes the holders it was given.
 */
internal class MeetingWorkbenchMemberSection(
    private val memberSummary: JSONObject,
    private val members: JSONArray,
    private val showAddMember: MutableState<Boolean>,
    private val suggestions: List<String>,
    private val memberName: MutableState<String>,
    private val memberRole: MutableState<String>,
    private val memberAttendance: MutableState<String>,
    private val memberDepositPaid: MutableState<Boolean>,
    private val memberShareNotes: MutableState<String>,
    private val memberNextAction: MutableState<String>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val submitting: MutableState<Boolean>,
    private val selectedGroupId: MutableIntState,
    private val message: MutableState<String>,
    private val refreshKey: MutableIntState,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The head count uses the summary's "total" key and falls back to the length of the
        // members array when that key is absent. For example, an empty summary with four members
        // shows "4 人".
        VisualCardHeader(
            "成员训练记录",
            "签到、押金、3 分钟分享与会后承诺会继续进入团队行为判断。",
            Icons.Filled.Groups,
            Color(0xFF5B4BA0),
            "${this.memberSummary.optInt("total", this.members.length())} 人"
        )
        // The "present" and "deposit_paid" tiles are not counted from the members array. They
        // default to 0 when the summary lacks those keys, so they show only what the summary
        // reports.
        VisualMetricGrid(
            listOf(
                VisualMetric(
                    "成员",
                    "${this.memberSummary.optInt("total", this.members.length())} 人",
                    brandBlue
                ),
                VisualMetric(
                    "已到",
                    "${this.memberSummary.optInt("present", 0)} 人",
                    Color(0xFF2F7D5B),
                ),
                VisualMetric(
                    "已交押金",
                    "${this.memberSummary.optInt("deposit_paid", 0)} 人",
                    Color(0xFF7A4D13),
                )
            )
        )
        // The button only opens the form. It is closed again by Cancel or by a successful submit.
        if (!this.showAddMember.value) {
            OutlinedButton(
                onClick = { this.showAddMember.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp)
            ) {
                Text("添加成员")
            }
        } else {
            Column(
                modifier = Modifier.fillMaxWidth().background(
                    color = Color(0xFFF7F4FB),
                    shape = RoundedCornerShape(8.dp)
                ).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    "添加小组成员",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                // The suggestion row is left out entirely when the list is empty. A chip is marked
                // selected only while the name field equals that name exactly, so editing the text
                // clears the selection, and tapping a chip overwrites whatever was typed.
                if (suggestions.isNotEmpty()) {
                    Text(
                        "从已有名单选择",
                        color = muted,
                        style = MaterialTheme.typography.labelMedium
                    )
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(suggestions) { name ->
                            FilterChip(
                                selected = memberName.value == name,
                                onClick = { memberName.value = name },
                                label = { Text(name) }
                            )
                        }
                    }
                }
                // The field writes each edit straight into the shared memberName holder. That
                // holder also drives the chip selection above and whether the submit button is
                // enabled.
                AppTextField("成员姓名", memberName.value, { memberName.value = it })
                Text(
                    "成员角色",
                    color = muted,
                    style = MaterialTheme.typography.labelMedium
                )
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each option is a pair. The first part is the value stored and sent to the
                    // API, and the second part is only the label shown on the chip.
                    items(NativeAppContracts.meetingRoleOptions) { role ->
                        FilterChip(
                            selected = memberRole.value == role.first,
                            onClick = { memberRole.value = role.first },
                            label = { Text(role.second) }
                        )
                    }
                }
                Text(
                    "签到状态",
                    color = muted,
                    style = MaterialTheme.typography.labelMedium
                )
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Uses the same pairing as roles: the first part is stored in memberAttendance
                    // and sent as attendanceStatus, and the second part is the label.
                    items(NativeAppContracts.meetingAttendanceOptions) { attendance ->
                        FilterChip(
                            selected = memberAttendance.value == attendance.first,
                            onClick = { memberAttendance.value = attendance.first },
                            label = { Text(attendance.second) }
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("押金已交", fontWeight = FontWeight.Bold)
                        Text(
                            "按小组规则记录 100 元押金",
                            color = muted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The switch is the only place the deposit flag is set in this form. Its value
                    // is sent as depositPaid.
                    Switch(
                        checked = memberDepositPaid.value,
                        onCheckedChange = { memberDepositPaid.value = it }
                    )
                }
                AppTextField(
                    "3 分钟分享（可后补）",
                    memberShareNotes.value,
                    { memberShareNotes.value = it },
                    minLines = 2
                )
                AppTextField(
                    "会后行动承诺（可后补）",
                    memberNextAction.value,
                    { memberNextAction.value = it },
                    minLines = 2
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel only hides the form and leaves every field as it was, so reopening
                    // shows the earlier input. It is disabled while a request is running so the
                    // form can't be closed mid-submit.
                    TextButton(
                        onClick = { showAddMember.value = false },
                        enabled = !submitting.value
                    ) {
                        Text("取消")
                    }
                    Spacer(Modifier.width(8.dp))
                    // The button is enabled only for a non-blank name with no request running. A
                    // name of only spaces keeps it disabled, which matches the trim applied before
                    // sending.
                    SubmitButton(
                        if (submitting.value) "正在添加" else "添加成员",
                        memberName.value.isNotBlank() && !submitting.value,
                        {
                            // Passes the state holders themselves rather than their current
                            // values, so the coroutine reads the fields when it actually runs.
                            submitMember(
                                scope,
                                submitting,
                                client,
                                selectedGroupId,
                                memberName,
                                memberRole,
                                memberAttendance,
                                memberDepositPaid,
                                memberShareNotes,
                                memberNextAction,
                                message,
                                showAddMember,
                                refreshKey
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Takes everything as parameters instead of reading the instance's properties.
     */
    companion object {
        // Saves the new member in the background and refreshes the workbench on success.
        private fun submitMember(
            scope: CoroutineScope,
            submitting: MutableState<Boolean>,
            client: ApiClient,
            selectedGroupId: MutableIntState,
            memberName: MutableState<String>,
            memberRole: MutableState<String>,
            memberAttendance: MutableState<String>,
            memberDepositPaid: MutableState<Boolean>,
            memberShareNotes: MutableState<String>,
            memberNextAction: MutableState<String>,
            message: MutableState<String>,
            showAddMember: MutableState<Boolean>,
            refreshKey: MutableIntState,
        ) {
            scope.launch {
                // Reads the group id once at the start. A group change during the request does not
                // change which group receives the member.
                val groupId = selectedGroupId.intValue
                submitting.value = true
                try {
                    // Name, share notes and next action are trimmed before sending. Role,
                    // attendance and the deposit flag are sent exactly as selected. The coroutine
                    // waits here until the call returns or throws.
                    client.addGroupMember(
                        id = groupId,
                        name = memberName.value.trim(),
                        role = memberRole.value,
                        attendanceStatus = memberAttendance.value,
                        depositPaid = memberDepositPaid.value,
                        shareNotes = memberShareNotes.value.trim(),
                        nextAction = memberNextAction.value.trim()
                    )
                } catch (err: Exception) {
                    // The error path resets the submitting flag and returns early. The form stays
                    // open with all input kept, so the user can retry.
                    message.value = mobileError(err)
                    submitting.value = false
                    return@launch
                }
                // Only the two free-text fields are cleared. Name, role, attendance and the
                // deposit flag keep their values for the next time the form opens.
                message.value = "成员已记录"
                showAddMember.value = false
                memberShareNotes.value = ""
                memberNextAction.value = ""
                // Incrementing the key, for example from 3 to 4, produces a new value that
                // anything keyed on refreshKey can react to.
                refreshKey.intValue += 1
                // The submitting flag is reset last, so the buttons are re-enabled only after
                // every success update has been applied.
                submitting.value = false
            }
        }
    }

}
