package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

/**
 * Lazy list item that shows the current error text under the "客户 360" title.
 */
internal class ProspectCrmErrorItem(
    private val error: MutableState<String>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, i: Int) {
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1951522551,
                    i,
                    -1,
                    "com.torlavo.fortyfive.ProspectCrmWorkbenchScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3523)"
                )
            }
            // error.value is read here, so changing error recomposes only this item.
            DataErrorCard("客户 360", error.value, composer, 6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
