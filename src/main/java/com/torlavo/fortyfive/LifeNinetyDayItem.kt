/*
 * A lazy-list item that shows LifeNinetyDayCard from the whole snapshot and passes the onOpen
 * callback through unchanged; it ignores the LazyItemScope argument.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LifeNinetyDayItem(
    private val snapshot: MobileLifeStyleSnapshot,
    private val onOpen: (String) -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LifeNinetyDayCard(snapshot, onOpen)
    }
}
