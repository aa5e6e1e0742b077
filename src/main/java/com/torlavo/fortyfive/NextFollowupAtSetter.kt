/*
 * Callback that stores the edited next follow-up date exactly as typed; BorrowSubmit sends it
 * without the prefill's cleaning.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class NextFollowupAtSetter(
    private val nextFollowupAt: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        nextFollowupAt.value = value
    }

}
