/*
 * Supplies the content of the practice-record save button: a small white spinner while a save is
 * in progress, otherwise the fixed text label.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.LessonPracticeRecordButtonLabel(busy: MutableState<Boolean>) {
    // Reading busy.value during composition makes the label switch whenever the shared flag
    // changes.
    if (busy.value) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    else Text("保存记录")
}
