/*
 * Shows the current replication stage as a focus panel and four partner counts as a metric grid.
 * The stage label and description come from status. The next task title comes from current_task in
 * rootState. Each text is passed to readableText together with a fixed fallback string.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import org.json.JSONObject

internal class TeamReplicationStatusPanel(
    private val status: JSONObject,
    private val metrics: JSONObject,
    private val rootState: MutableState<JSONObject>
) {
    @Composable
    fun ColumnScope.Content() {
        val label = readableText(status.optString("label"), "当前复制阶段")
        val description = readableText(status.optString("description"), "先补齐第一层并留下真实行为证据。")
        // Reading rootState.value here makes the panel recompose when the root object is replaced.
        // If current_task is missing, null is passed on.
        val nextTitle = readableText(
            rootState.value.optJSONObject("current_task")?.optString("title"),
            "推进第一项复制任务"
        )
        FocusPanel(
            title = label,
            body = description,
            meta = nextTitle,
            accent = Color(0xFF5B4BA0)
        )
        // A missing metric key shows as 0; for example, a metrics object without bound shows 0 人.
        VisualMetricGrid(
            metrics = listOf(
                VisualMetric("伙伴", "${metrics.optInt("total", 0)} 人", brandBlue),
                VisualMetric("已绑定", "${metrics.optInt("bound", 0)} 人", Color(0xFF2F7D5B)),
                VisualMetric("活跃", "${metrics.optInt("active", 0)} 人", brandRed),
                VisualMetric("复制节点", "${metrics.optInt("duplicating", 0)} 人", Color(0xFF5B4BA0))
            )
        )
    }
}
