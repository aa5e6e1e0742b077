package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * Row content for each prospect: a ProspectSummaryCard that stores the prospect's id in
 * selectedProspectId when tapped.
 */
class ProspectItemRow(
    private val items: List<JSONObject>,
    private val selectedProspectId: MutableIntState
) : Lambda<Unit>(4),
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Work out which of scope and index changed since the last composition.
        var dirty = changed
        // Bits 0x6 describe scope and bits 0x30 describe index. Each is checked only when the
        // caller left it unknown. For example, with changed 0, scope the same and index new, dirty
        // becomes 2 or 32 = 34.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the masked flags equal 146, which includes scope unchanged (2) and index
        // unchanged (16).
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // index comes from the lazy list and must be within items.
            val prospect = items[index]
            composer.startReplaceGroup(-657904997)
            composer.startReplaceGroup(2056988170)
            // The select action is rebuilt when a different prospect object lands in this row.
            // Without this, a reused row would keep selecting the earlier prospect's id.
            val invalid = composer.changedInstance(prospect)
            var onSelect = composer.rememberedValue()
            if (invalid || onSelect == Composer.Empty) {
                onSelect = ProspectSelectAction(
                    prospect = prospect,
                    selectedProspectId = selectedProspectId
                )
                composer.updateRememberedValue(onSelect)
            }
            composer.endReplaceGroup()
            ProspectSummaryCard(prospect, onSelect as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
