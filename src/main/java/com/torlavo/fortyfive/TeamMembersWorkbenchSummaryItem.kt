/*
 * Lazy list item that puts the workbench summary inside a CardBlock, passing members, bound,
 * activity and refresh on unchanged.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONArray
import org.json.JSONObject

internal class TeamMembersWorkbenchSummaryItem(
    private val members: JSONArray,
    private val bound: Int,
    private val activity: JSONObject,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A new TeamMembersWorkbenchSummaryContent is built on each composition. It is invoked
        // with the card's ColumnScope receiver passed as this.
        CardBlock { TeamMembersWorkbenchSummaryContent(members, bound, activity, refresh)(this) }
    }
}
