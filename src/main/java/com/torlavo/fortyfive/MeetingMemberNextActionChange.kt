/*
 * Callback that stores each next-action text it receives into the shared edit state.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class MeetingMemberNextActionChange(private val editNextAction: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        editNextAction.value = it
    }
}
