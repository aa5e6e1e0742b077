/*
 * Renders a recent-events card inside a column. The header badge shows the size of the whole
 * events array, and one row is drawn per object returned by takeObjects(events, 8). Each row shows
 * a label derived from the event type and a cleaned creation date, with a fixed badge, an accent
 * colour and full progress.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.json.JSONArray

internal class RecentEventsCardContent(
    private val events: JSONArray,
) : ColumnContent {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        VisualCardHeader("最近行为", "只展示用户能理解的行为名称和发生时间。", Icons.Filled.TrendingUp, Color(0xFF2F7D5B), "${events.length()} 条")
        // The badge counts every entry, but the rows come from takeObjects with a limit argument
        // of 8, so the count and the number of rows can differ.
        toObjectList(takeObjects(events, 8)).forEach { event ->
            val label = teamEventLabel(event.optString("event_type"))
            // optString yields an empty string when created_at is absent, so cleanDate must handle
            // "".
            val date = cleanDate(event.optString("created_at"))
            BusinessItemRow(
                BusinessListItem(
                    title = label,
                    subtitle = date,
                    badge = "已记录",
                    progress = 1f,
                    accent = Color(0xFF2F7D5B),
                    icon = Icons.Filled.CheckCircle,
                ),
            )
        }
    }
}
