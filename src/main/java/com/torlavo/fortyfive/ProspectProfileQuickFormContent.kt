/*
 * Renders the editable prospect profile form inside a column and saves it through the ApiClient.
 * Every field reads and writes a MutableState held by the caller, so the values persist across
 * recompositions and are shared with whoever owns them. Pressing save launches a coroutine in the
 * given scope. That coroutine marks submitting, sends all fields in one updateProspectProfile
 * call, and then reports the outcome through message. On success it also bumps refresh and calls
 * onChanged so the surrounding screen can react.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.ProspectProfileQuickFormContent(
    stage: MutableState<String>,
    relationship: MutableState<String>,
    score: MutableIntState,
    nextFollowupAt: MutableState<String>,
    notes: MutableState<String>,
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    client: ApiClient,
    prospectId: Int,
    influenceLevel: MutableIntState,
    commitmentLevel: MutableIntState,
    message: MutableState<String>,
    refresh: MutableIntState,
    onChanged: () -> Unit,
) {
        Text(text = "当前阶段",
                color = muted,
                style = MaterialTheme.typography.labelMedium)
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each option is a pair whose first element is the stored stage value. A chip
                // shows as selected when that value equals stage, and a click writes it back, so
                // the highlight always follows stage.
                items(NativeAppContracts.prospectStageOptions) { option ->
                    StageOptionChip(
                        stage = option,
                        selected = option.first == stage.value,
                        onClick = { stage.value = option.first },
                    )
                }
            }
            AppTextField("关系", relationship.value, { relationship.value = it })
            // The label and the slider below both read score, so dragging updates the text at
            // once. With steps = 19 on 0 to 100 there are 21 stops, and a raw drag value such as
            // 47.3 becomes 9 * 5 = 45.
            Text(text = "推进评分：${score.intValue} 分", color = ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            // the score snaps to multiples of 5
            Slider(value = score.intValue.toFloat(), onValueChange = { score.intValue = ((it / 5).toInt()) * 5 }, modifier = Modifier.fillMaxWidth(), valueRange = 0f..100f, steps = 19)
            // Both steppers get weight 1f, so each takes half of the row width. Each stepper only
            // stores the value handed back to onChange.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                LevelStepper(
                    label = "影响力",
                    value = influenceLevel.intValue,
                    onChange = { influenceLevel.intValue = it },
                    modifier = Modifier.weight(weight = 1f),
                )
                LevelStepper(
                    label = "投入意愿",
                    value = commitmentLevel.intValue,
                    onChange = { commitmentLevel.intValue = it },
                    modifier = Modifier.weight(weight = 1f),
                )
            }
            AppTextField("下次跟进日期", nextFollowupAt.value, { nextFollowupAt.value = it })
            AppTextField("客户备注", notes.value, { notes.value = it }, minLines = 2)
            // Saving is enabled only while no request is in flight and the follow-up date is
            // non-blank. The date's format is not checked here.
            SubmitButton(
                text = if (submitting.value) "正在保存" else "保存客户资料",
                enabled = !submitting.value && nextFollowupAt.value.isNotBlank(),
                onClick = {
                    scope.launch {
                        // Setting this first disables the button and changes its text, so a second
                        // tap cannot start a parallel request.
                        submitting.value = true
                        // Clears the previous result so a stale success or error text is not shown
                        // during the new request.
                        message.value = ""
                        kotlin.runCatching {
                            // The slider score is sent as decisionPower. All values are read when
                            // the call starts, so edits made while waiting are not part of this
                            // save.
                            client.updateProspectProfile(
                                prospectId = prospectId,
                                stage = stage.value,
                                relationship = relationship.value,
                                decisionPower = score.intValue,
                                influenceLevel = influenceLevel.intValue,
                                commitmentLevel = commitmentLevel.intValue,
                                nextFollowupAt = nextFollowupAt.value,
                                notes = notes.value,
                            )
                        }.onSuccess {
                            message.value = "客户推进资料已保存。"
                            // Incrementing refresh gives it a new value that observers of this
                            // state can use as a signal to reload.
                            refresh.intValue++
                            onChanged()
                        }.onFailure {
                            // Uses the exception's message when it has text, otherwise a fixed
                            // fallback, so a failure always shows something.
                            message.value = displayMessage(it.message, "客户资料保存失败。")
                        }
                        // Runs after either outcome because runCatching has absorbed any failure,
                        // which re-enables the button.
                        submitting.value = false
                    }
                },
            )
}
