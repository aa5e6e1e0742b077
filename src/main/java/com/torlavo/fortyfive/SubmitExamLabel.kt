/*
 * Picks the submit button's label from shared state, checked in order: submitting first, then
 * loading or a bank mismatch, then an empty question list.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONArray

@Composable
fun RowScope.SubmitExamLabel(
    submitting: MutableState<Boolean>,
    questionLoading: MutableState<Boolean>,
    questionsBankId: MutableIntState,
    selectedBankId: MutableIntState,
    questions: MutableState<JSONArray>
) {
    Text(
        when {
            submitting.value -> "提交中"
            questionLoading.value ||
                questionsBankId.intValue != selectedBankId.intValue -> "题目加载后提交考试"

            // Reached only when the loaded questions belong to the selected bank; an empty list
            // still shows the waiting label.
            questions.value.length() == 0 -> "题目加载后提交考试"
            else -> "提交考试"
        }
    )
}
