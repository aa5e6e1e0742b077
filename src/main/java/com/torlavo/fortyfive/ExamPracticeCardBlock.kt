/*
 * Shows the exam-answering card of a practice screen and sends the collected answers. The class
 * reads and writes Compose state that it receives from its caller: questions, answers, loading and
 * error flags, bank ids and refresh counters. From that state it picks one of four layouts:
 * loading, load error with retry, empty bank, or the question list. Answers are kept in a map
 * keyed by each question's "id" field. On submit that map is filtered to the loaded questions and
 * passed to submitExam on the given coroutine scope.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field is a state holder passed in from outside, so writes here trigger recomposition and
 * are seen by any other code holding the same objects.
 */
internal class ExamPracticeCardBlock(
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val answers: MutableState<Map<Int, String>>,
    private val questions: MutableState<JSONArray>,
    private val questionLoading: MutableState<Boolean>,
    private val questionError: MutableState<String>,
    private val questionsBankId: MutableIntState,
    private val submitError: MutableState<String>,
    private val result: MutableState<JSONObject?>,
    private val questionRefresh: MutableIntState,
    private val submitting: MutableState<Boolean>,
    private val selectedBankId: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val resultRefresh: MutableIntState,
) : ColumnContent {
    @Composable
    override fun invoke(cardBlock: ColumnScope) {
        // The badge counts every entry in the answers map against the loaded question count, for
        // example "3 / 10".
        VisualCardHeader("开始答题", "选择题直接点选，开放题写自己的理解。", Icons.Filled.FactCheck, navAccent(Screen.Work), "${answers.value.size} / ${questions.value.length()}")
        if (questionLoading.value) {
            CircularProgressIndicator(color = brandRed)
            // A disabled submit button with the same test tag is drawn in every non-question
            // branch, so the button stays present while it is unusable.
            Button(
                onClick = { },
                modifier = Modifier.fillMaxWidth().testTag("quiz-submit"),
                enabled = false,
            ) { Text("提交答案") }
        } else if (questionError.value.isNotBlank()) {
            Column(
                modifier = Modifier.fillMaxWidth().testTag("quiz-question-error"),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Icon(Icons.Filled.FactCheck, contentDescription = null, tint = brandRed, modifier = Modifier.size(36.dp))
                Text("题目暂时无法读取。", fontWeight = FontWeight.SemiBold)
                Text("这套题目没有加载完成，旧题目不会继续保留在页面上。", color = muted)
                Text(questionError.value, color = brandRed, style = MaterialTheme.typography.bodySmall)
                // The retry button clears the questions, bank id, answers, submit error and result
                // before it increments questionRefresh. This keeps old questions and answers off
                // the page while the reload runs. The reload itself is left to whatever observes
                // that counter.
                OutlinedButton(
                    onClick =
                    {
                        questionError.value = ""
                        questions.value = JSONArray()
                        questionsBankId.intValue = 0
                        answers.value = emptyMap()
                        submitError.value = ""
                        result.value = null
                        questionRefresh.intValue = questionRefresh.intValue + 1
                    },
                    modifier = Modifier.fillMaxWidth().testTag("quiz-questions-retry"),
                ) { Text("重新加载题目") }
            }
            Button(
                onClick = { },
                modifier = Modifier.fillMaxWidth().testTag("quiz-submit"),
                enabled = false,
            ) { Text("提交答案") }
        } else if (questions.value.length() == 0) {
            EmptyVisualState("这个题库还没有题目。")
            Button(
                onClick = { },
                modifier = Modifier.fillMaxWidth().testTag("quiz-submit"),
                enabled = false,
            ) { Text("提交答案") }
        } else {
            // Answers are looked up by optInt("id"), which returns 0 when a question has no
            // numeric id. Inputs are disabled while a submission is in flight.
            questions.value.toObjectList().forEachIndexed { index, question ->
                QuestionCard(index + 1, question, answers.value[question.optInt("id")].orEmpty(), { answer -> saveAnswer(question, answer) }, !submitting.value, "quiz-question-${question.optInt("id")}")
            }
            // This check runs during composition only to enable or disable the button.
            val canSubmitQuiz = canSubmitQuiz(selectedBankId.intValue, questionsBankId.intValue, questions.value.length(), loading.value, questionLoading.value, submitting.value, questionError.value)
            Button(
                onClick = ::submitQuiz,
                enabled = canSubmitQuiz,
                modifier = Modifier.fillMaxWidth().testTag("quiz-submit"),
            ) { SubmitExamLabel(submitting, questionLoading, questionsBankId, selectedBankId, questions) }
            if (submitError.value.isNotBlank()) {
                Text(submitError.value, color = brandRed, modifier = Modifier.testTag("quiz-submit-error"))
            }
        }
    }

    private fun saveAnswer(question: JSONObject, answer: String) {
        // Adding a pair builds a new map, and assigning that new map is what notifies Compose. A
        // repeated id overwrites the old answer, so {5:"A"} plus (5 to "B") gives {5:"B"}.
        answers.value = answers.value + (question.optInt("id") to answer)
    }

    private fun submitQuiz() {
        // The same check runs again at click time, because state can change between composition
        // and the click.
        if (!canSubmitQuiz(selectedBankId.intValue, questionsBankId.intValue, questions.value.length(), loading.value, questionLoading.value, submitting.value, questionError.value)) return
        // The bank id is captured now so the launched coroutine uses the bank that was selected at
        // click time.
        val bankId = selectedBankId.intValue
        val questionIds = questions.value.toObjectList().map { it.optInt("id") }.toSet()
        // Only non-blank answers to the currently loaded questions are sent.
        val payload = JSONObject()
        // JSONObject keys are strings, so an answer "B" to question 12 becomes {"12":"B"}. Answers
        // for ids outside the loaded set, and blank answers, are dropped.
        answers.value.forEach { (questionId, value) ->
            if (questionId in questionIds && value.isNotBlank()) payload.put(questionId.toString(), value)
        }
        // The submitting flag is set before launching, so the button and question inputs lock on
        // the next recomposition. submitExam receives the same state holders it needs to report a
        // result or an error.
        submitting.value = true
        submitError.value = ""
        scope.launch {
            submitExam(client, bankId, payload, result, resultRefresh, submitError, submitting)
        }
    }
}
