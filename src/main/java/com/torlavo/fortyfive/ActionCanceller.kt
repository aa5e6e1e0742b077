/*
 * Closes the action panel by resetting the shared selection, mode and notes state to the same
 * empty values BorrowSubmit sets after a successful save.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ActionCanceller(
    private val selectedRecordId: MutableIntState,
    private val actionMode: MutableState<String>,
    private val actionNotes: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedRecordId.intValue = 0
        actionMode.value = ""
        actionNotes.value = ""
    }

}
