/*
 * Lazy-list item showing a text button labelled to return to the prospect dashboard. Tapping it
 * calls the supplied onBack callback and does nothing else.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

internal class ProspectProfileBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            // onBack is passed through unchanged, so the caller controls what going back means.
            TextButton(
                onClick = onBack,
                content = { Text("返回客户推进看板") }
            )
    }
}
