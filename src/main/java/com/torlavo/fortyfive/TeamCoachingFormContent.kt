/*
 * Renders a coaching-task form inside a column, with every input bound to state holders that the
 * caller owns and passes in. Tapping a member or action chip, or editing a text field, writes
 * straight into those holders, and recomposition then redraws the selected chips. The submit
 * button reads the same holders to decide whether it is enabled. On tap it launches
 * submitTeamCoachingForm in the supplied scope, handing over the holders, including submitting,
 * message and refresh.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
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
import org.json.JSONArray

/** Form body of the team coaching card: member picker, action type picker, due date, notes and submit. */
internal class TeamCoachingFormContent(
    private val members: JSONArray,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val selectedMemberId: MutableIntState,
    private val actionType: MutableState<String>,
    private val dueAt: MutableState<String>,
    private val notes: MutableState<String>,
    private val submitting: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val refresh: MutableIntState,
) : ColumnContent {
    @Composable
    override fun invoke(column: ColumnScope) {
        Text("选择伙伴", color = muted, style = MaterialTheme.typography.labelMedium)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip is keyed by the member's "id" read with optInt, so a chip's identity
            // follows the member rather than its position in the list.
            val memberList = members.toObjectList()
            items(memberList.size, key = { memberList[it].optInt("id") }) { index ->
                val member = memberList[index]
                // A chip shows as selected when its id equals the shared selectedMemberId;
                // clicking it writes that id, which the submit check below reads.
                FilterChip(
                    selected = selectedMemberId.intValue == member.optInt("id"),
                    onClick = { selectedMemberId.intValue = member.optInt("id") },
                    label = { Text(member.optString("name", "成员")) }
                )
            }
        }
        Text("带教类型", color = muted, style = MaterialTheme.typography.labelMedium)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each option is a pair: first is the value stored in actionType and compared for
            // selection, and second is the label shown.
            items(NativeAppContracts.teamCoachingActionOptions.size) { index ->
                val option = NativeAppContracts.teamCoachingActionOptions[index]
                FilterChip(
                    selected = actionType.value == option.first,
                    onClick = { actionType.value = option.first },
                    label = { Text(option.second) }
                )
            }
        }
        AppTextField("计划完成日期", dueAt.value, { dueAt.value = it })
        AppTextField("任务要求与验收标准", notes.value, { notes.value = it }, minLines = 2)
        // The button is enabled only when no submission is running, the member id is above 0 and
        // the due date is not blank; for example, an id of 0 keeps it disabled.
        SubmitButton(if (submitting.value) "正在安排" else "保存带教任务", !submitting.value && selectedMemberId.intValue > 0 && dueAt.value.isNotBlank()) {
            scope.launch {
                // The holders themselves are passed rather than their values, so the call can
                // write results back that this form and its caller observe.
                submitTeamCoachingForm(client, submitting, selectedMemberId, actionType, dueAt, notes, message, refresh)
            }
        }
    }
}
