/*
 * Builds a lazy-list item lambda that shows a card with a header and four metric tiles, taking its
 * counts from the summary object and the records array.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

internal fun BorrowProgressItem(
    records: JSONArray,
    summary: JSONObject,
): @Composable LazyItemScope.() -> Unit = {
    CardBlock {
        // The badge counts the records array, so three records read "3 条".
        VisualCardHeader("借书进度", "先处理逾期和待跟进，再继续借出下一本书。", Icons.Filled.Inventory2, navAccent(Screen.Customers), "${records.length()} 条")
        // Any missing summary key counts as 0 through optInt, and the overdue count also picks its
        // tile colour through dangerColor.
        VisualMetricGrid(
            listOf(
                VisualMetric("在借", "${summary.optInt("borrowed", 0)} 本", brandBlue),
                VisualMetric("待跟进", "${summary.optInt("followup_due", 0)} 本", Color(0xFF7A4D13)),
                VisualMetric("逾期", "${summary.optInt("overdue", 0)} 本", dangerColor(summary.optInt("overdue", 0))),
                VisualMetric("已归还", "${summary.optInt("returned", 0)} 本", Color(0xFF2F7D5B)),
            )
        )
    }
}
