/*
 * Wraps the meeting member section in a card as a single lazy-list item. It forwards the member
 * data, the add-member form state, the coroutine scope, the API client and the selection, message
 * and refresh state to MeetingWorkbenchMemberSection. The class holds no logic of its own: the
 * section is built during each composition and then invoked inside the card.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

// members section blocks.
class MemberSectionItem(
    private val memberSummary: JSONObject?,
    private val members: JSONArray,
    private val showAddMember: MutableState<Boolean>,
    private val suggestions: List<String>,
    private val memberName: MutableState<String>,
    private val memberRole: MutableState<String>,
    private val memberAttendance: MutableState<String>,
    private val memberDepositPaid: MutableState<Boolean>,
    private val memberShareNotes: MutableState<String>,
    private val memberNextAction: MutableState<String>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val submitting: MutableState<Boolean>,
    private val selectedGroupId: MutableIntState,
    private val message: MutableState<String>,
    private val refreshKey: MutableIntState,
) {
    /**
     * Unlike the per-row items, this takes no index, so it fills exactly one list slot; itemScope
     * is not used.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The section builder returns a function that takes the receiver CardBlock gives its
        // content, so it is called with this. Moving the call outside the CardBlock lambda would
        // leave no matching receiver to pass.
        CardBlock {
            // the same state holders are handed on, not copied values, so edits and submissions
            // made inside the section change the caller's state. A null memberSummary is passed as
            // an empty object.
            MeetingWorkbenchMemberSection(
                memberSummary = memberSummary ?: JSONObject(),
                members = members,
                showAddMember = showAddMember,
                suggestions = suggestions,
                memberName = memberName,
                memberRole = memberRole,
                memberAttendance = memberAttendance,
                memberDepositPaid = memberDepositPaid,
                memberShareNotes = memberShareNotes,
                memberNextAction = memberNextAction,
                scope = scope,
                client = client,
                submitting = submitting,
                selectedGroupId = selectedGroupId,
                message = message,
                refreshKey = refreshKey,
            )(this)
        }
    }
}
