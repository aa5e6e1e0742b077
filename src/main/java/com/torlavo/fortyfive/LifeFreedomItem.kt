/*
 * A lazy-list item that shows LifeFreedomCard with the freedoms of the snapshot it was built with.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LifeFreedomItem(private val snapshot: MobileLifeStyleSnapshot) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LifeFreedomCard(snapshot.freedoms)
    }
}
