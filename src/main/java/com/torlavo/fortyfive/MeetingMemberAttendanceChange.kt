/*
 * Callback that stores each attendance value it receives into the shared edit state.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class MeetingMemberAttendanceChange(private val editAttendance: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        editAttendance.value = it
    }
}
