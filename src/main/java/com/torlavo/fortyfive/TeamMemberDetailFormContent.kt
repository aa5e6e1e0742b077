/*
 * Renders, inside a column, a form for scheduling a coaching task for one team member, and posts
 * it. Chips choose the action type, two text fields hold the due date and notes, and a button
 * sends them. Every input and status value lives in caller-owned state holders, so the caller
 * keeps them and sees changes. A successful post clears the notes, resets the due date, bumps the
 * refresh counter and calls onChanged. A failure only updates the message.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.TeamMemberDetailFormContent(
    actionType: MutableState<String>,
    dueAt: MutableState<String>,
    taskNotes: MutableState<String>,
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    client: ApiClient,
    memberId: Int,
    message: MutableState<String>,
    refresh: MutableIntState,
    onChanged: () -> Unit,
) {
    Text("带教类型", color = muted, style = MaterialTheme.typography.labelMedium)
    LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each option is a pair: first is the value stored in actionType and compared for
        // selection, second is the chip label.
        items(NativeAppContracts.teamCoachingActionOptions) { option ->
            FilterChip(
                selected = actionType.value == option.first,
                onClick = { actionType.value = option.first },
                label = { Text(option.second) }
            )
        }
    }
    AppTextField("计划完成日期", dueAt.value, { dueAt.value = it })
    AppTextField("任务要求与验收结果", taskNotes.value, { taskNotes.value = it }, minLines = 2)
    // The button is disabled while a post is in flight or the due date is blank, so repeated taps
    // cannot start overlapping requests.
    SubmitButton(
        text = if (submitting.value) "正在安排" else "保存带教任务",
        enabled = !submitting.value && dueAt.value.isNotBlank()
    ) {
        scope.launch {
            submitting.value = true
            runCatching {
                client.post(
                    "/api/team-coaching-records",
                    NativeAppContracts.teamCoachingCreatePayload(memberId, actionType.value, dueAt.value, taskNotes.value)
                )
            }.onSuccess { result ->
                message.value = displayMessage(asJsonObject(result.data).optString("message"), "带教任务已安排。")
                taskNotes.value = ""
                dueAt.value = dateOffsetText(3)
                // The counter moves, for example from 4 to 5, so readers of refresh can react to
                // the new record.
                refresh.intValue += 1
                onChanged()
            }.onFailure { error ->
                message.value = displayMessage(error.message, "带教任务保存失败。")
            }
            // This line is reached after either outcome because runCatching turns a thrown error
            // into a failure result.
            submitting.value = false
        }
    }
}
