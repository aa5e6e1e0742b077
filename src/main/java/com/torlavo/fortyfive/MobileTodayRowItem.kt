/*
 * Renders a full-width row that holds two dashboard metrics side by side. Tapping either metric
 * passes its own fixed route to onOpen: borrowed opens "borrow-list" and learned opens
 * "work-learning".
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MobileTodayRowItem(
    private val dashboard: MobileDashboard,
    private val onOpen: (String) -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Both metrics use weight 1f, so they split equally whatever width remains after the
            // 20dp side padding. For example, a 400dp row leaves 360dp, which gives each metric
            // 180dp.
            MobileMetric("借书记录", dashboard.borrowed, Modifier.weight(1f)) {
                onOpen("borrow-list")
            }
            MobileMetric("已学课程", dashboard.learned, Modifier.weight(1f)) {
                onOpen("work-learning")
            }
        }
    }
}
