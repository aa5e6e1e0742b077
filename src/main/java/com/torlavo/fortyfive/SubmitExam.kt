/*
 * Posts the bank's answers and records the outcome in Compose state: the response data plus a
 * refresh bump on success, a display message on failure.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun submitExam(
    client: ApiClient,
    bankId: Int,
    answers: JSONObject,
    result: MutableState<JSONObject?>,
    resultRefresh: MutableIntState,
    submitError: MutableState<String>,
    submitting: MutableState<Boolean>
) {
    runCatching {
        client.post("/api/quizzes/submit", jsonOf("bank_id" to bankId, "answers" to answers))
    }.onSuccess {
            result.value = it.data as? JSONObject
            resultRefresh.intValue = resultRefresh.intValue + 1
        }.onFailure {
            submitError.value = it.message.displayMessage("提交失败，请检查网络后重试。")
        }
    // Reached after either branch because runCatching catches the failure, so the submitting flag
    // always resets.
    submitting.value = false
}
