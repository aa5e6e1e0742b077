package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lazy list item that puts the summary content inside a card. The members, bound count, activity
 * counts and refresh counter are passed through as they are.
 */
internal class TeamMembersWorkbenchSummaryItem(
    private val members: JSONArray,
    private val bound: Int,
    private val activity: JSONObject,
    private val refresh: MutableIntState,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(569951063, changed, -1, "com.torlavo.fortyfive.TeamMembersWorkbenchScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:4685)")
            }
            // This key is the same number traced inside TeamMembersWorkbenchSummaryContent, so the
            // remembered lambda and that content share one identity.
            CardBlock(false, null, rememberComposableLambda(-729487881, true, TeamMembersWorkbenchSummaryContent(members, bound, activity, refresh), composer, 54), composer, 384, 3)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
