/*
 * Opens the follow-up form for one record. It selects the record, switches the mode to "followup"
 * and seeds the form fields from the record's JSON, while clearing the notes and any earlier
 * message.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class BorrowFollowupPrefill(
    private val recordId: Int,
    private val record: JSONObject,
    private val selectedRecordId: MutableIntState,
    private val actionMode: MutableState<String>,
    private val followupStatus: MutableState<String>,
    private val nextFollowupAt: MutableState<String>,
    private val actionNotes: MutableState<String>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedRecordId.intValue = recordId
        actionMode.value = "followup"
        // The record's status is kept only if it matches the first element of some
        // followupStatusOptions pair; an empty or unknown status falls back to "borrowed".
        followupStatus.value = record.optString("status").takeIf { status -> NativeAppContracts.followupStatusOptions.any { it.first == status } } ?: "borrowed"
        // The cleaned date is cut to its first 10 characters, and if that is blank,
        // dateOffsetText(3) is used instead.
        nextFollowupAt.value = cleanDate(record.optString("next_followup_at")).take(10).ifBlank { dateOffsetText(3) }
        actionNotes.value = ""
        message.value = ""
    }

}
