/*
 * Renders the summary card for one lazy list index. A click stores that member's id in
 * selectedMemberId, and any code reading that state sees the new selection.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONObject

class TeamMembersWorkbenchItemContent(
    private val items: List<JSONObject>,
    private val selectedMemberId: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index]
        // Keyed on member, so the click lambda is rebuilt when a different item sits at this
        // index. A member without a numeric id sets 0, because optInt defaults to 0.
        val onClick = remember(member) {
            {
                selectedMemberId.intValue = member.optInt("id")
            }
        }
        TeamMemberSummaryCard(member, onClick)
    }
}
