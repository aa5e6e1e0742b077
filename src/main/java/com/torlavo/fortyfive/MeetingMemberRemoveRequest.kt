/*
 * Marks this member's id as awaiting removal confirmation; only the shared id changes here.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState

internal class MeetingMemberRemoveRequest(
    private val memberId: Int,
    private val confirmingRemoveId: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        confirmingRemoveId.intValue = memberId
    }
}
