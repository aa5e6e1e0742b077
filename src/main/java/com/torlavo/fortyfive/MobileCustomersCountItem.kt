/*
 * Lazy-list section header that summarises the customer list.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileCustomersCountItem(
    private val customers: List<MobileProspect>,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Counts only customers whose due flag is true; five customers with two due reads "5" and
        // "2".
        MobileSection(
            "${customers.size} 位客户 · ${customers.count { it.due }} 位待跟进",
        )
    }
}
