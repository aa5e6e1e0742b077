package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// List item that shows the summary cards of a loaded snapshot.
internal fun lifeSummaryItem(
    snapshot: MobileLifeStyleSnapshot
): @Composable LazyItemScope.() -> Unit = {
    LifeSummaryGrid(snapshot.summaryCards)
}
