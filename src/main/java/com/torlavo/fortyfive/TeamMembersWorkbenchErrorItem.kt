package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy list item that shows the current error text. It reads messageState.value during
 * composition, so a new message composes the item again.
 */
internal class TeamMembersWorkbenchErrorItem(
    private val messageState: MutableState<String>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(427935146, changed, -1, "com.torlavo.fortyfive.TeamMembersWorkbenchScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:4704)")
            }
            DataErrorCard("\u56E2\u961F\u4F19\u4F34", messageState.value, composer, 6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
