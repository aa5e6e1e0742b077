/*
 * Posts the quick-add prospect form to the server and reports the outcome through the shared
 * message state, clearing the form only after a successful save.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun saveProspectQuickAdd(
    client: ApiClient,
    name: MutableState<String>,
    phone: MutableState<String>,
    notes: MutableState<String>,
    onSaved: () -> Unit,
    message: MutableState<String>,
) {
    // Any exception thrown by the post lands in onFailure instead of escaping to the calling
    // coroutine.
    runCatching {
        client.post(
            "/api/prospects",
            jsonOf(
                "name" to name.value,
                "phone" to phone.value,
                "notes" to notes.value,
                // New prospects start with a fixed default score.
                "score" to 60,
            ),
        )
    }.onSuccess { responseValue ->
        val response = responseValue.data as? JSONObject
        message.value = displayMessage(response?.optString("message"), "名单已保存。")
        // The fields are cleared before onSaved runs, so the callback sees an empty form.
        name.value = ""
        phone.value = ""
        notes.value = ""
        onSaved()
    }.onFailure {
        message.value = displayMessage(it.message, "保存失败。")
    }
}
