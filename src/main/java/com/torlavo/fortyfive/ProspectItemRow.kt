/*
 * Index-based lazy-list row renderer. It looks up the prospect at the given index and renders its
 * summary card with a select action. Tapping the card writes the prospect's id into the shared
 * selected-id state.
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
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class ProspectItemRow(
    private val items: List<JSONObject>,
    private val selectedProspectId: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // Throws IndexOutOfBoundsException if the index is outside items. The caller must pass
            // the same list it reported to the lazy list.
            val prospect = items[index]
            // Keyed on the prospect object, so the action is rebuilt only when a different
            // JSONObject sits at this index.
            val onSelect = remember(prospect) {
                ProspectSelectAction(
                    prospect = prospect,
                    selectedProspectId = selectedProspectId
                )
            }
            ProspectSummaryCard(prospect, onSelect)
    }
}
