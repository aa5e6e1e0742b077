/*
 * Saves a follow-up for one record inside a coroutine by posting the status, next date and notes
 * to the follow-up endpoint, then reporting the outcome in the shared message state. On success it
 * closes the action panel the same way ActionCanceller does and bumps the refresh key. On failure
 * the form stays open with its input kept.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class BorrowSubmit(
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val client: ApiClient,
    private val recordId: Int,
    private val followupStatus: MutableState<String>,
    private val nextFollowupAt: MutableState<String>,
    private val actionNotes: MutableState<String>,
    private val message: MutableState<String>,
    private val selectedRecordId: MutableIntState,
    private val actionMode: MutableState<String>,
    private val refreshKey: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // submitting stays true for the whole request and is reset after either outcome,
            // because runCatching keeps a thrown error from skipping that reset.
            submitting.value = true
            // Any exception thrown by post lands in onFailure, which passes error.message and a
            // fallback text to displayMessage.
            runCatching {
                client.post(
                    "/api/borrow-records/followup",
                    NativeAppContracts.borrowFollowupPayload(
                        recordId,
                        followupStatus.value,
                        nextFollowupAt.value,
                        actionNotes.value,
                    ),
                )
            }.onSuccess { result ->
                message.value = displayMessage((result.data as? JSONObject)?.optString("message"), "跟进记录已保存。")
                // Selection, mode and notes are cleared only here, so a failed save leaves the
                // form open for a retry.
                selectedRecordId.intValue = 0
                actionMode.value = ""
                actionNotes.value = ""
                // Bumping the key triggers a reload of the records list.
                refreshKey.intValue = refreshKey.intValue + 1
            }.onFailure { error ->
                message.value = displayMessage(error.message, "跟进保存失败。")
            }
            // This line runs after the request finishes, whatever its outcome.
            submitting.value = false
        }
    }

}
