/*
 * Lazy-list item for when no customer row is shown.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class MobileEmptyStateItem(
    private val customers: List<MobileProspect>,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // The message depends only on emptiness: an empty list gives the no-customers text, and
        // any other list gives the no-match text.
        MobileEmpty(if (customers.isEmpty()) "还没有客户" else "没有匹配的客户")
    }
}
