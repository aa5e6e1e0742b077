/*
 * Builds a click handler that launches a coroutine to post a member-removal request, then updates
 * shared Compose state: the message, the edit and confirm ids, and a refresh counter. The
 * submitting flag brackets the call.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

fun removeMemberClick(
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    client: ApiClient,
    memberId: Int,
    message: MutableState<String>,
    editingMemberId: MutableIntState,
    confirmingRemoveId: MutableIntState,
    refreshKey: MutableIntState,
): () -> Unit {
    return {
        scope.launch {
            submitting.value = true
            // runCatching routes request exceptions to onFailure, so submitting is reset on both
            // paths.
            runCatching {
                client.post(
                    "/api/teppanyaki-members/remove",
                    NativeAppContracts.meetingMemberRemovePayload(memberId),
                )
            }.onSuccess { result: ApiResult ->
                message.value = displayMessage((result.data as? JSONObject)?.optString("message"), "成员已移除。")
                // Zero clears the edit and remove-confirm selections, then refreshKey rises by
                // one, e.g. 3 to 4.
                editingMemberId.intValue = 0
                confirmingRemoveId.intValue = 0
                refreshKey.intValue = refreshKey.intValue + 1
            }.onFailure { error ->
                message.value = displayMessage(error.message, "成员移除失败。")
            }
            submitting.value = false
        }
    }
}
