/*
 * Renders one lazy-list row with a person-add icon and no subtitle. Tapping the row passes the
 * fixed route "customer-add" to the onOpen callback.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.runtime.Composable

internal class MobileTodayAddCustomerItem(
    private val onOpen: (String) -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        MobileRow("添加客户", null, Icons.Filled.PersonAdd) {
            onOpen("customer-add")
        }
    }
}
