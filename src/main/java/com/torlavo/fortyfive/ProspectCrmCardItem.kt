package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lazy list item that places ProspectCrmCardBlockContent inside a CardBlock.
 */
internal class ProspectCrmCardItem(
    private val prospects: JSONArray,
    private val counts: JSONObject,
    private val refresh: MutableIntState
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, i: Int) {
        // When the flags say nothing changed and the composer allows skipping, the whole item is
        // skipped and keeps its previous output.
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1740958495,
                    i,
                    -1,
                    "com.torlavo.fortyfive.ProspectCrmWorkbenchScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3494)"
                )
            }
            CardBlock(
                compact = false,
                modifier = null,
                body = rememberComposableLambda(
                    1254569857,
                    true,
                    ProspectCrmCardBlockContent(prospects, counts, refresh),
                    composer,
                    54
                ),
                composer = composer,
                changed = 384,
                changed1 = 3
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
