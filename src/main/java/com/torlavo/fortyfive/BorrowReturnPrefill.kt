/*
 * Opens the return form for one record. It selects the record, sets the mode to "return", fills
 * the return date from dateOffsetText(0), and clears the notes and any leftover message.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class BorrowReturnPrefill(
    private val recordId: Int,
    private val selectedRecordId: MutableIntState,
    private val actionMode: MutableState<String>,
    private val returnedAt: MutableState<String>,
    private val actionNotes: MutableState<String>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedRecordId.intValue = recordId
        actionMode.value = "return"
        returnedAt.value = dateOffsetText(0)
        actionNotes.value = ""
        message.value = ""
    }

}
