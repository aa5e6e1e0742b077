/*
 * Lays out the practice-record footer: an optional message line above a full-width save button.
 * The message, status, reminder and form text states are passed through to saveRecord unchanged on
 * click. The same busy state gates the button's enabled flag and picks its label, so the spinner
 * shows exactly while clicks are blocked.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Only message, busy and result are read here; every other parameter is forwarded as-is to
 * saveRecord, so their order must match that function's signature.
 */
@Composable
internal fun LessonPracticeRecordColumn(
    result: State<MobileLoad<MobileLessonPracticeInfo>>,
    actionText: MutableState<String>,
    resultText: MutableState<String>,
    nextStep: MutableState<String>,
    selectedSteps: Set<Int>,
    message: MutableState<String>, status: MutableState<String>, reminderAt: MutableState<String>,
    focus: FocusManager, keyboard: SoftwareKeyboardController?, scope: CoroutineScope, id: Int,
    requestKeyFor: (JSONObject) -> String, client: ApiClient, path: String,
    readbackRecords: MutableState<List<MobileLessonPracticeEntry>>, onSaved: () -> Unit,
    busy: MutableState<Boolean>
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Failure and prompt messages are shown in red, others in blue
        if (message.value.isNotBlank()) Text(message.value, color = if (message.value.contains("失败") || message.value.contains("请") || message.value.contains("不一致")) brandRed else brandBlue, modifier = Modifier.testTag("lesson-practice-message"))
        // Enabled only when not busy and result already holds data. A second tap during a running
        // save is ignored, and saving is impossible before the practice info has loaded (for
        // example while loading or after a failed load with null data).
        Button(
            onClick = { saveRecord(focus, keyboard, scope, busy, result, actionText, resultText, nextStep, selectedSteps, message, status, reminderAt, id, requestKeyFor, client, path, onSaved, readbackRecords) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp).testTag("lesson-practice-save"),
            enabled = !busy.value && result.value.data != null,
            shape = RoundedCornerShape(10.dp)
        ) {
            // Receives the same busy instance used in the enabled check, so the label and the
            // disabled state cannot drift apart.
            LessonPracticeRecordButtonLabel(busy)
        }
    }
}
