package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONArray

/**
 * Lazy list item that wraps the member's events in a card; the events array is passed on as is to
 * TeamMemberDetailEventsContent.
 */
internal class TeamMemberDetailEventsItem(
    private val events: JSONArray,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Skipped only when the caller reports no changed inputs and the composer allows skipping;
        // otherwise the card is composed again.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1763440175, changed, -1, "com.torlavo.fortyfive.TeamMemberDetailScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:4934)")
            }
            CardBlock(false, null, rememberComposableLambda(1487096015, true, TeamMemberDetailEventsContent(events), composer, 54), composer, 384, 3)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
