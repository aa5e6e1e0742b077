/*
 * Renders the contact-logging form for one prospect. A chip row picks the activity type, two text
 * fields hold the outcome and the next contact date, and a submit button launches
 * saveProspectActivity on the supplied scope. Every form value lives in a MutableState owned by
 * the caller, so this card only reads and writes them. The submitting flag and the refresh counter
 * are passed through to the save call unchanged.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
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

/**
 * Everything the card needs is held as constructor fields because Content is an extension on
 * LazyItemScope and takes no parameters of its own.
 */
internal class ProspectRecordCardItem(
    private val activityType: MutableState<String>,
    private val activityOutcome: MutableState<String>,
    private val activityNextAt: MutableState<String>,
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val client: ApiClient,
    private val prospectId: Int,
    private val message: MutableState<String>,
    private val refresh: MutableIntState,
    private val onChanged: () -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        QuickFormCard("记录本次联系") {
            Text("联系类型", color = muted, style = MaterialTheme.typography.labelMedium)
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(NativeAppContracts.prospectActivityOptions) { option ->
                    val code = option.first
                    val label = option.second
                    // A chip is selected when its code equals activityType, and its click handler
                    // is handed both the option pair and that state.
                    FilterChip(
                        selected = activityType.value == code,
                        onClick = ProspectActivityOptionClick(option, activityType),
                        label = { Text(label) },
                    )
                }
            }
            AppTextField(
                "联系结果",
                activityOutcome.value,
                { activityOutcome.value = it },
                minLines = 2,
            )
            AppTextField(
                "下次联系日期",
                activityNextAt.value,
                { activityNextAt.value = it },
            )
            Text("只记录实际发生的沟通结果；保存后会进入时间轴和今日优先级。", color = muted, style = MaterialTheme.typography.bodySmall)
            // The button stays disabled while a save is in flight or while the outcome is blank;
            // an outcome of only spaces keeps it disabled. The next date is not checked, so it may
            // be empty.
            SubmitButton(
                text = if (submitting.value) "正在记录" else "保存联系记录",
                enabled = !submitting.value && activityOutcome.value.isNotBlank(),
            ) {
                // Launching on the passed-in scope moves the suspend save out of the click lambda,
                // which cannot call suspend functions directly.
                scope.launch {
                    saveProspectActivity(
                        submitting = submitting,
                        client = client,
                        prospectId = prospectId,
                        activityType = activityType,
                        activityOutcome = activityOutcome,
                        activityNextAt = activityNextAt,
                        onChanged = onChanged,
                        message = message,
                        refresh = refresh,
                    )
                }
            }
        }
    }
}
