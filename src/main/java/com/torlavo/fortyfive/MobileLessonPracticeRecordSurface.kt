/*
 * Wraps the practice-record column in a white, slightly elevated surface and forwards every
 * argument to LessonPracticeRecordColumn in the same order.
 */
package com.torlavo.fortyfive

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

@Composable
internal fun LessonPracticeRecordSurface(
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
    // In Material 3, tonal elevation only tints a surface whose color is the theme's surface
    // color, so with explicit white the visible result is just a white background.
    Surface(color = Color.White, tonalElevation = 2.dp) {
        // Arguments are positional, so reordering either signature without updating this call
        // could silently swap same-typed parameters such as the MutableState<String> fields.
        LessonPracticeRecordColumn(result, actionText, resultText, nextStep, selectedSteps, message, status, reminderAt, focus, keyboard, scope, id, requestKeyFor, client, path, readbackRecords, onSaved, busy)
    }
}
