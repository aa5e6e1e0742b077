package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONObject

/**
 * Renders one member card per index, and tapping the card sets selectedMemberId to that member's
 * id.
 */
class TeamMembersWorkbenchItemContent(
    private val items: List<JSONObject>,
    private val selectedMemberId: MutableIntState,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark scope and index as changed or unchanged for the skip check below.
        var dirty = changed
        // Bits 6 and 48 hold the changed state of scope and index. They are compared here only
        // when the caller left them unset.
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) {
                4
            } else {
                2
            }
        }
        if ((dirty and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) {
                32
            } else {
                16
            }
        }
        // Skips only when scope and index are both reported unchanged and the composer allows
        // skipping.
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val member = items[index]
            composer.startReplaceGroup(320534185)
            composer.startReplaceGroup(1811456060)
            val invalid = composer.changedInstance(member)
            var remembered = composer.rememberedValue()
            // The click lambda is rebuilt whenever the member is a different instance, so it never
            // keeps an older member's id.
            if (invalid || remembered == Composer.Empty) {
                val onClick = {
                    selectedMemberId.intValue = member.optInt("id")
                }
                remembered = onClick
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            TeamMemberSummaryCard(member, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
