/*
 * The question-bank exam (feature work-exam): choose a bank, answer its questions, submit and read
 * the score. The banks and questions are course content: without course_access the server answers
 * 403 and the screen shows the lock card.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

internal const val quizBanksPath = "/api/quizzes/banks"

internal fun quizQuestionsPath(bankId: Int) = "/api/quizzes/questions?bank_id=$bankId"

/** The bank with this id; null for 0 or no match. */
fun JSONArray.selectedBank(id: Int): JSONObject? =
    if (id == 0) null else toObjectList().firstOrNull { it.optInt("id") == id }

fun JSONObject.questionBankTitle(): String = readableText(optString("title"), readableText(optString("name"), "题库"))

/**
 * The exam: the bank chooser, the last result (the list scrolls to it after each submit) and the
 * questions with the submit button. Banks load on entry and on retry; a bank's questions load when
 * it is selected and on retry, and only then are they tagged with its id, which the submit needs.
 */
@Composable
fun MobileExamScreen(client: ApiClient, onOpen: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val banks = remember { mutableStateOf(JSONArray()) }
    val loading = remember { mutableStateOf(true) }
    val bankError = remember { mutableStateOf("") }
    val locked = remember { mutableStateOf(false) }
    val selectedBankId = remember { mutableIntStateOf(0) }
    val questions = remember { mutableStateOf(JSONArray()) }
    val questionsBankId = remember { mutableIntStateOf(0) }
    val questionLoading = remember { mutableStateOf(false) }
    val questionError = remember { mutableStateOf("") }
    val submitError = remember { mutableStateOf("") }
    val answers = remember { mutableStateOf(emptyMap<Int, String>()) }
    val result = remember { mutableStateOf<JSONObject?>(null) }
    val bankRefresh = remember { mutableIntStateOf(0) }
    val questionRefresh = remember { mutableIntStateOf(0) }
    val resultRefresh = remember { mutableIntStateOf(0) }
    val submitting = remember { mutableStateOf(false) }
    LaunchedEffect(bankRefresh.intValue) {
        loading.value = true
        try {
            banks.value = JSONArray(client.get(quizBanksPath).data.requiredObject().objectArray("items"))
            // Nothing chosen yet: the first bank is the one to start with.
            if (banks.value.selectedBank(selectedBankId.intValue) == null) {
                selectedBankId.intValue = banks.value.toObjectList().firstOrNull()?.optInt("id") ?: 0
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            bankError.value = mobileError(e)
            locked.value = e is ApiException && "course_access" in e.requiredEntitlements
        }
        loading.value = false
    }
    LaunchedEffect(selectedBankId.intValue, questionRefresh.intValue) {
        val bankId = selectedBankId.intValue
        if (bankId <= 0) return@LaunchedEffect
        questionLoading.value = true
        try {
            questions.value = JSONArray(client.get(quizQuestionsPath(bankId)).data.requiredObject().objectArray("items"))
            questionsBankId.intValue = bankId
        } catch (e: CancellationException) {
            // A newer selection took over; its own load sets the states.
            throw e
        } catch (e: Exception) {
            questions.value = JSONArray()
            questionError.value = mobileError(e)
            locked.value = e is ApiException && "course_access" in e.requiredEntitlements
        }
        questionLoading.value = false
    }
    LaunchedEffect(resultRefresh.intValue) {
        if (resultRefresh.intValue > 0 && result.value != null) listState.animateScrollToItem(1)
    }
    LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(vertical = 12.dp)) {
        if (locked.value) {
            item { MobileCourseAccessItem(onOpen)(this) }
            return@LazyColumn
        }
        item { ExamPracticeItem(banks, loading, bankError, selectedBankId, questions, questionsBankId, questionError, submitError, answers, result, bankRefresh, submitting)(this) }
        result.value?.let { item { ExamResultCard(it) } }
        item {
            CardBlock {
                ExamPracticeCardBlock(scope, client, answers, questions, questionLoading, questionError, questionsBankId, submitError, result, questionRefresh, submitting, selectedBankId, loading, resultRefresh)(this)
            }
        }
    }
}

/**
 * One question: a choice question (one with options) is answered by picking an option, whose key
 * is the answer; an open question by writing.
 */
@Composable
fun QuestionCard(number: Int, question: JSONObject, answer: String, onAnswer: (String) -> Unit, enabled: Boolean, tag: String) {
    val options = question.objectArray("options")
    Column(Modifier.fillMaxWidth().testTag(tag), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("$number. ${readableText(question.optString("stem"), "题目")}", fontWeight = FontWeight.SemiBold, color = ink)
        if (options.isNotEmpty()) {
            options.forEach { option ->
                val key = option.optString("key")
                Row(
                    Modifier.fillMaxWidth().selectable(answer == key, enabled = enabled, role = Role.RadioButton) { onAnswer(key) }.testTag("$tag-$key"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = answer == key, onClick = null, enabled = enabled)
                    Text("$key. ${readableText(option.optString("text"))}")
                }
            }
        } else {
            OutlinedTextField(answer, onAnswer, Modifier.fillMaxWidth().testTag("$tag-text"), enabled = enabled, label = { Text("写下你的理解") }, minLines = 2)
        }
    }
}

/** What the submit returned: score against the pass mark, right and wrong, and each mistake. */
@Composable
private fun ExamResultCard(result: JSONObject) {
    val passed = result.optBoolean("passed")
    CardBlock(Modifier.testTag("quiz-result")) {
        VisualCardHeader("考试结果", readableText(result.optString("bank_name"), "题库"), Icons.Filled.CheckCircle, if (passed) navAccent(Screen.Work) else brandRed, if (passed) "已通过" else "未通过")
        VisualMetricGrid(
            listOf(
                VisualMetric("得分", "${result.optInt("score")} 分", if (passed) navAccent(Screen.Work) else brandRed),
                VisualMetric("及格线", "${result.optInt("pass_score", 80)} 分"),
                VisualMetric("答对", "${result.optInt("correct")} 题"),
                VisualMetric("答错", "${result.optInt("wrong")} 题", dangerColor(result.optInt("wrong"))),
            ),
        )
        result.objectArray("mistakes").forEach { mistake ->
            FocusPanel(
                readableText(mistake.optString("stem"), "错题"),
                "你的答案：${readableText(mistake.optString("answer"), "未作答")}",
                "参考答案：${readableText(mistake.optString("correct_answer"))}",
                brandRed,
            )
        }
    }
}
