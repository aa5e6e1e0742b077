/*
 * Renders the question-bank picker card as one lazy-list item, reading and writing only state
 * objects handed in by the caller. The body depends on that state. A loading flag shows a spinner.
 * A non-blank bank error shows the message and a retry button that clears every bank and quiz
 * field and increments bankRefresh. An empty bank array shows an empty notice. Otherwise a row of
 * chips selects a bank, and picking a new one clears the questions, answers, errors and result. A
 * panel below describes the selected bank.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import org.json.JSONArray
import org.json.JSONObject

/**
 * The class keeps no state of its own; every field is a caller-owned holder, so the writes made
 * here are seen by any other code that reads the same holders.
 */
internal class ExamPracticeItem(
    private val banks: MutableState<JSONArray>,
    private val loading: MutableState<Boolean>,
    private val bankError: MutableState<String>,
    private val selectedBankId: MutableIntState,
    private val questions: MutableState<JSONArray>,
    private val questionsBankId: MutableIntState,
    private val questionError: MutableState<String>,
    private val submitError: MutableState<String>,
    private val answers: MutableState<Map<Int, String>>,
    private val result: MutableState<JSONObject?>,
    private val bankRefresh: MutableIntState,
    private val submitting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        CardBlock {
            VisualCardHeader(
                title = "选择题库",
                subtitle = "先通过前四章基础测验，再进入行动手册题和实践题。",
                icon = Icons.Filled.FactCheck,
                accent = navAccent(Screen.Work),
                badge = "${banks.value.length()} 个",
            )
            // Branch order matters: loading wins over everything, and the error check comes before
            // the empty check so a failed load shows the retry instead of the "no banks
            // configured" notice.
            when {
                loading.value -> CircularProgressIndicator(color = brandRed)
                bankError.value.isNotBlank() -> {
                    EmptyVisualState("题库暂时无法读取。")
                    Text(bankError.value, color = brandRed)
                    OutlinedButton(
                        onClick = {
                            // Reset all bank and quiz state, then trigger a reload of the banks
                            bankError.value = ""
                            banks.value = JSONArray()
                            selectedBankId.intValue = 0
                            questions.value = JSONArray()
                            questionsBankId.intValue = 0
                            questionError.value = ""
                            submitError.value = ""
                            answers.value = emptyMap()
                            result.value = null
                            bankRefresh.intValue = bankRefresh.intValue + 1
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("quiz-banks-retry"),
                    ) {
                        Text("重试")
                    }
                }
                // Reached only when not loading and the error text is blank, so an empty array
                // here means the list loaded with no banks.
                banks.value.length() == 0 -> EmptyVisualState("后台还没有配置题库。")
                else -> {
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        items(banks.value.toObjectList()) { bankRaw ->
                            val bank = bankRaw as JSONObject
                            // With org.json, optInt yields 0 when "id" is absent or not numeric,
                            // and that value is used both for selection and for the chip's test
                            // tag.
                            val id = bank.optInt("id")
                            // The chip is disabled while submitting is true, so the bank cannot
                            // change during a submit.
                            FilterChip(
                                selected = selectedBankId.intValue == id,
                                onClick = {
                                    if (selectedBankId.intValue != id) {
                                        // The surrounding check skips all of this when the clicked
                                        // chip is already selected, so tapping it again keeps the
                                        // current answers and result.
                                        selectedBankId.intValue = id
                                        questions.value = JSONArray()
                                        // questionsBankId is set to the new id together with an
                                        // empty question array.
                                        questionsBankId.intValue = id
                                        questionError.value = ""
                                        submitError.value = ""
                                        answers.value = emptyMap()
                                        result.value = null
                                    }
                                },
                                label = { Text(readableText(bank.optString("name"), "题库")) },
                                modifier = Modifier.testTag("quiz-bank-$id"),
                                enabled = !submitting.value,
                            )
                        }
                    }
                    // When selectedBank finds nothing, for example when selectedBankId is still 0
                    // after a reset, the panel is left out.
                    val bank = banks.value.selectedBank(selectedBankId.intValue)
                    if (bank != null) {
                        // The meta line falls back to 80 for pass_score and 0 for question_count.
                        // A bank with only pass_score 60 reads "及格线 60%，共 0 题".
                        FocusPanel(
                            title = bank.questionBankTitle(),
                            body = readableText(
                                bank.optString("description"),
                                "完成答题后生成分数和错题。",
                            ),
                            meta = "及格线 ${bank.optInt("pass_score", 80)}%，共 ${bank.optInt("question_count", 0)} 题",
                            accent = navAccent(Screen.Work),
                        )
                    }
                }
            }
        }
    }
}
