/*
 * Renders a prospect's timeline card from a JSON array, showing the entry count in the header and
 * then either an empty-state message or one ProspectTimelineRow per element.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.runtime.Composable
import org.json.JSONArray

internal class ProspectTimelineItem(private val timeline: JSONArray) {

    @Composable
    fun LazyItemScope.Content() {
        CardBlock {
            VisualCardHeader("客户时间轴", "联系、借书和归还按真实发生时间排列。", Icons.Filled.TrendingUp, brandBlue, "${timeline.length()} 条")
            // An empty array still renders the header, which then reads "0 条", with the
            // placeholder below it.
            if (timeline.length() == 0) {
                EmptyVisualState("还没有行为记录。完成第一次联系后，这里会形成可复盘时间轴。")
            } else {
                timeline.toObjectList().forEach { row ->
                    ProspectTimelineRow(row)
                }
            }
        }
    }
}
