package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONArray

/**
 * Lazy list item that wraps the member's events in a card; the events array is passed on as is to
 * RecentEventsCardContent.
 */
internal class TeamMemberDetailEventsItem(
    private val events: JSONArray,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CardBlock { RecentEventsCardContent(events)(this) }
    }
}
