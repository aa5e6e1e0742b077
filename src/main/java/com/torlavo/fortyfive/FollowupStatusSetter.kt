/*
 * Callback that stores the chosen follow-up status, which BorrowSubmit later reads into its
 * payload.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class FollowupStatusSetter(
    private val followupStatus: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(status: String) {
        followupStatus.value = status
    }

}
