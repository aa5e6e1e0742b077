/*
 * Renders one practice history entry as a padded column: a pill-shaped status chip beside the
 * entry's date, then four labelled rows for action, result, next step and reminder. Each blank
 * value is replaced by fixed placeholder text, and each value carries its own test tag so UI tests
 * can find it.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Card body for one practice history entry: status chip and date, then the recorded fields.
internal class LessonPracticeRecordContent(
    private val entry: MobileLessonPracticeEntry
) : ColumnContent {
    @Composable
    override fun invoke(
        card: ColumnScope
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        )  {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // RoundedCornerShape(50) is a percentage, so the chip's ends are fully rounded;
                // its fill color comes from the entry's status.
                Surface(
                    shape = RoundedCornerShape(50),
                    color = lessonPracticeStatusColor(entry.status)
                ) {
                    LessonPracticeStatusLabel(entry)
                }
                // The cleaned date is cut to its first 10 characters before the blank check, so a
                // cleaned value of 19 characters shows only its first 10, and a blank one shows
                // the placeholder.
                Text(
                    text = cleanDate(entry.createdAt).take(10).ifBlank { "日期未记录" },
                    modifier = Modifier.testTag("lesson-practice-history-date"),
                    color = muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // ifBlank treats empty and whitespace-only text alike; the result and next-step rows
            // share the same placeholder.
            LessonPracticeHistoryField(
                label = "实际行动",
                value = entry.actionText.ifBlank { "行动未填写" },
                tag = "lesson-practice-history-action"
            )
            LessonPracticeHistoryField(
                label = "结果",
                value = entry.resultText.ifBlank { "尚未填写" },
                tag = "lesson-practice-history-result"
            )
            LessonPracticeHistoryField(
                label = "下一步",
                value = entry.nextStep.ifBlank { "尚未填写" },
                tag = "lesson-practice-history-next"
            )
            LessonPracticeHistoryField(
                label = "提醒",
                value = entry.reminderAt.ifBlank { "未设置" },
                tag = "lesson-practice-history-reminder"
            )
        }
    }
}
