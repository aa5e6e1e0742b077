/*
 * Cancels editing by resetting both the edited member id and the pending-removal member id to 0 in
 * one call.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState

internal class MeetingMemberEditCancel(
    private val editingMemberId: MutableIntState,
    private val confirmingRemoveId: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        editingMemberId.intValue = 0
        confirmingRemoveId.intValue = 0
    }
}
