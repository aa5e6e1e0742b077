/*
 * Adds one lazy-list item that shows a two-by-two grid of MobileMetric tiles, each counting the
 * borrow records that have one flag. Clicking a tile writes a fixed filter key into the shared
 * filter state. The counts are always taken over the whole records list, whatever filter is set.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun LazyListScope.mobileBorrowSummary(
    records: List<MobileBorrow>,
    filter: MutableState<String>
) {
    item {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
        ) {
            Row {
                // Weight 1f gives each tile half the row. The active and returned counts split
                // records on returned, so they sum to records.size. The followup and overdue
                // counts below are each taken independently.
                MobileMetric(
                    "借阅中",
                    records.count { !it.returned },
                    Modifier.weight(1f),
                    onClick = remember(filter) { { filter.value = "active" } }
                )
                MobileMetric(
                    "已归还",
                    records.count { it.returned },
                    Modifier.weight(1f),
                    onClick = remember(filter) { { filter.value = "returned" } }
                )
            }
            Row {
                MobileMetric(
                    "待跟进",
                    records.count { it.followupDue },
                    Modifier.weight(1f),
                    onClick = remember(filter) { { filter.value = "followup" } }
                )
                MobileMetric(
                    "已逾期",
                    records.count { it.overdue },
                    Modifier.weight(1f),
                    onClick = remember(filter) { { filter.value = "overdue" } }
                )
            }
        }
    }
}
