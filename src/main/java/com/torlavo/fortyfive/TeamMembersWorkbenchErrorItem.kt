/*
 * Lazy list item that shows an error card for the team members section, with its text taken from
 * messageState.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TeamMembersWorkbenchErrorItem(
    private val messageState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The value is read during composition, so the card recomposes whenever the message
        // changes.
        DataErrorCard("\u56E2\u961F\u4F19\u4F34", messageState.value)
    }
}
