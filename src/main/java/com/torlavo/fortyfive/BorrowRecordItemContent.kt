/*
 * Renders one row of a lazy list of borrow records and wires that row's follow-up and return
 * actions to state shared by every row. All rows share the selected record id, action mode, form
 * fields, submitting flag, message and refresh key, so only the selected record shows an action
 * form. The return submission posts a payload from the given coroutine scope. On success it clears
 * the selection, mode and notes and bumps the refresh key. On failure only the message changes.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class BorrowRecordItemContent(
    private val items: List<JSONObject>,
    private val coroutineScope: CoroutineScope,
    private val client: ApiClient,
    private val selectedRecordId: MutableIntState,
    private val actionMode: MutableState<String>,
    private val followupStatus: MutableState<String>,
    private val nextFollowupAt: MutableState<String>,
    private val returnedAt: MutableState<String>,
    private val actionNotes: MutableState<String>,
    private val submitting: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val refreshKey: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val record = items[index]
        // optInt yields 0 when "id" is missing or not numeric.
        val recordId = record.optInt("id")
        // Only the selected record shows the current action mode.
        val selectedMode = if (selectedRecordId.intValue == recordId) actionMode.value else ""
        // Each handler captures this row's recordId, so tapping it targets this record even though
        // the state holders are shared.
        val selectFollowup = BorrowFollowupPrefill(
            recordId = recordId,
            record = record,
            selectedRecordId = selectedRecordId,
            actionMode = actionMode,
            followupStatus = followupStatus,
            nextFollowupAt = nextFollowupAt,
            actionNotes = actionNotes,
            message = message
        )
        val selectReturn = BorrowReturnPrefill(
            recordId = recordId,
            selectedRecordId = selectedRecordId,
            actionMode = actionMode,
            returnedAt = returnedAt,
            actionNotes = actionNotes,
            message = message
        )
        val updateFollowupStatus = FollowupStatusSetter(followupStatus)
        val updateNextFollowupAt = NextFollowupAtSetter(nextFollowupAt)
        val updateReturnedAt = ReturnedAtSetter(returnedAt)
        val updateActionNotes = ActionNotesSetter(actionNotes)
        val clearAction = ActionCanceller(selectedRecordId, actionMode, actionNotes)
        // The follow-up submit gets the same scope, submitting flag and refresh key as the return
        // path below.
        val followupAction = BorrowSubmit(
            scope = coroutineScope,
            submitting = submitting,
            client = client,
            recordId = recordId,
            followupStatus = followupStatus,
            nextFollowupAt = nextFollowupAt,
            actionNotes = actionNotes,
            message = message,
            selectedRecordId = selectedRecordId,
            actionMode = actionMode,
            refreshKey = refreshKey
        )
        // The lambda is rebuilt on each composition. It reads the state values only when the
        // coroutine runs, so the submission uses what the user typed, not what was shown when the
        // row was composed.
        val returnAction: () -> Unit = {
            coroutineScope.launch {
                submitting.value = true
                runCatching {
                    val payload = NativeAppContracts.borrowReturnPayload(
                        id = recordId,
                        returnedAt = returnedAt.value,
                        notes = actionNotes.value
                    )
                    client.post("/api/borrow-records/return", payload)
                }.onSuccess { result ->
                    val body = result.data as? JSONObject
                    message.value = displayMessage(body?.optString("message"), "已记录归还。")
                    selectedRecordId.intValue = 0
                    actionMode.value = ""
                    actionNotes.value = ""
                    // Only the change matters, for example 3 becoming 4, so anything keyed on
                    // refreshKey runs again and reloads the list.
                    refreshKey.intValue = refreshKey.intValue + 1
                }.onFailure {
                    // The selection, mode and typed fields stay as they were, so the form remains
                    // open with its contents.
                    message.value = displayMessage(it.message, "归还记录保存失败。")
                }
                // runCatching captures thrown errors, so this line is reached after either outcome
                // and the flag does not stay true.
                submitting.value = false
            }
        }

        // The card gets plain snapshot values plus callbacks; it changes state only through those
        // callbacks.
        BorrowRecordActionCard(
            record = record,
            selectedMode = selectedMode,
            followupStatus = followupStatus.value,
            nextFollowupAt = nextFollowupAt.value,
            returnedAt = returnedAt.value,
            actionNotes = actionNotes.value,
            submitting = submitting.value,
            onSelectFollowup = selectFollowup,
            onSelectReturn = selectReturn,
            onFollowupStatusChange = updateFollowupStatus,
            onNextFollowupAtChange = updateNextFollowupAt,
            onReturnedAtChange = updateReturnedAt,
            onActionNotesChange = updateActionNotes,
            onCancel = clearAction,
            onSubmitFollowup = followupAction,
            onSubmitReturn = returnAction
        )
    }
}
