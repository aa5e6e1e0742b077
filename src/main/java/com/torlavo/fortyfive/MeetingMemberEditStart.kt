/*
 * Starts editing one member by marking its id as edited, clearing any pending removal and copying
 * the member's stored fields into the four edit states that the change and submit callbacks share.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class MeetingMemberEditStart(
    private val memberId: Int,
    private val member: JSONObject,
    private val editingMemberId: MutableIntState,
    private val confirmingRemoveId: MutableIntState,
    private val editAttendance: MutableState<String>,
    private val editDepositPaid: MutableState<Boolean>,
    private val editShareNotes: MutableState<String>,
    private val editNextAction: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        editingMemberId.intValue = memberId
        confirmingRemoveId.intValue = 0
        // A missing status falls back to "pending".
        editAttendance.value = member.optString("attendance_status", "pending")
        // Paid only when the stored value is exactly 1; a missing key reads as 0, so false.
        editDepositPaid.value = member.optInt("deposit_paid", 0) == 1
        editShareNotes.value = readableText(member.optString("share_notes"))
        editNextAction.value = readableText(member.optString("next_action"))
    }
}
