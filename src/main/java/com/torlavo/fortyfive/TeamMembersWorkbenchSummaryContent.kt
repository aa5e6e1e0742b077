/*
 * Summary card body for the team members workbench. It shows four metrics built from the member
 * array, the bound count and the activity object. Below them sits a full-width button that
 * increments the shared refresh counter. Any code holding the same MutableIntState sees each
 * increment.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONArray
import org.json.JSONObject

internal class TeamMembersWorkbenchSummaryContent(
    private val members: JSONArray,
    private val bound: Int,
    private val activity: JSONObject,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The member count is members.length(). The active metric sums acting and meeting: acting
        // 2 and meeting 3 show 5. Any key missing from activity, including duplicating, counts as
        // 0.
        VisualMetricGrid(listOf(VisualMetric("\u4F19\u4F34", "${members.length()} \u4EBA", brandBlue), VisualMetric("\u5DF2\u7ED1\u5B9A", "$bound \u4EBA", Color(0xFF2F7D5B)), VisualMetric("\u884C\u52A8\u4E2D", "${activity.optInt("acting", 0) + activity.optInt("meeting", 0)} \u4EBA", brandRed), VisualMetric("\u590D\u5236\u4E2D", "${activity.optInt("duplicating", 0)} \u4EBA", Color(0xFF5B4BA0))))
        val refreshState = refresh
        // The click handler is remembered once and bumps the refresh counter.
        // The lambda is built only on the first composition; later passes reuse the stored
        // lambda, which reads the counter at click time.
        val onClick = remember {
            {
                // Each click raises the counter by one, for example from 4 to 5. Readers of the
                // state see this as a write.
                refreshState.intValue = refreshState.intValue + 1
            }
        }
        OutlinedButton(onClick, Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) { Text("刷新") }
    }
}
