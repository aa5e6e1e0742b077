/*
 * Lazy-list item that shows DataErrorCard under a fixed title with the current error text.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

internal class ProspectCrmErrorItem(
    private val error: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            // Reading error.value during composition makes this item recompose whenever the error
            // string changes.
            DataErrorCard("客户 360", error.value)
    }
}
