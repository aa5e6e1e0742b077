/*
 * Posts the quick-add form's name, phone and notes to the team members endpoint, then reports the
 * outcome through messageState. On success it clears all three fields and calls onSaved.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun saveTeamMemberQuickAdd(apiClient: ApiClient, nameState: MutableState<String>, phoneState: MutableState<String>, notesState: MutableState<String>, onSaved: () -> Unit, messageState: MutableState<String>) {
    runCatching {
        apiClient.post(
            "/api/team-members",
            jsonOf(
                "name" to nameState.value,
                "phone" to phoneState.value,
                "notes" to notesState.value,
            ),
        )
    }.onSuccess { result ->
        val data = result.data as? JSONObject
        // The server's message goes through displayMessage, with a fixed fallback text for when it
        // is missing.
        messageState.value = displayMessage(data?.optString("message"), "\u4F19\u4F34\u5DF2\u4FDD\u5B58\u3002")
        // A missing invite_url becomes an empty string, so no link is appended.
        val inviteUrl = cleanDisplayText(data?.optString("invite_url") ?: "")
        if (inviteUrl.isNotBlank()) {
            messageState.value = "${messageState.value} \u9080\u8BF7\u94FE\u63A5\uff1A$inviteUrl"
        }
        nameState.value = ""
        phoneState.value = ""
        notesState.value = ""
        // onSaved runs only after the fields are cleared; a failure leaves the typed values in
        // place.
        onSaved()
    }.onFailure { error ->
        messageState.value = displayMessage(error.message, "\u4FDD\u5B58\u5931\u8D25\u3002")
    }
}
