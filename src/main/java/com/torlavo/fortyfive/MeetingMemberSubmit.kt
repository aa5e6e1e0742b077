/*
 * Sends one member's edited fields to the server inside a coroutine, reading the four edit states
 * only when the send runs. On success it shows the server's message, clears the editing id and
 * bumps the refresh key. On failure it shows the error text and keeps the edit open.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class MeetingMemberSubmit(
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val client: ApiClient,
    private val memberId: Int,
    private val editAttendance: MutableState<String>,
    private val editDepositPaid: MutableState<Boolean>,
    private val editShareNotes: MutableState<String>,
    private val editNextAction: MutableState<String>,
    private val message: MutableState<String>,
    private val editingMemberId: MutableIntState,
    private val refreshKey: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            submitting.value = true
            // runCatching routes any exception from building or posting the payload into
            // onFailure, so the submitting flag below is still reset.
            runCatching {
                val payload = NativeAppContracts.meetingMemberUpdatePayload(
                    memberId,
                    editAttendance.value,
                    editDepositPaid.value,
                    editShareNotes.value,
                    editNextAction.value
                )
                client.post("/api/teppanyaki-members/update", payload)
            }.onSuccess { res ->
                val data = res.data
                // The server message is used only when the response data is a JSONObject;
                // otherwise null goes to displayMessage along with the fixed fallback.
                message.value = displayMessage((data as? JSONObject)?.optString("message"), "成员记录已更新。")
                editingMemberId.intValue = 0
                // Raising the key gives every reader of it a new value, for example 3 becoming 4.
                refreshKey.intValue = refreshKey.intValue + 1
            }.onFailure {
                message.value = displayMessage(it.message, "成员记录更新失败。")
            }
            submitting.value = false
        }
    }
}
