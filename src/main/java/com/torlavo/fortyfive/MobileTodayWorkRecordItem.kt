/*
 * Renders one lazy-list row with an edit-note icon and no subtitle. Tapping the row passes the
 * fixed route "work-record" to the onOpen callback.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.runtime.Composable

internal class MobileTodayWorkRecordItem(
    private val onOpen: (String) -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        MobileRow("记录行动", null, Icons.Filled.EditNote) {
            onOpen("work-record")
        }
    }
}
