/*
 * A lazy-list item that shows LifeRiskCard with the risks of the snapshot it was built with; it
 * ignores the scope argument.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LifeRiskItem(private val snapshot: MobileLifeStyleSnapshot) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LifeRiskCard(snapshot.risks)
    }
}
