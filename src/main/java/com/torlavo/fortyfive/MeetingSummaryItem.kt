/*
 * Adds one lazy-list item: a card header plus a four-metric grid that summarises meetings, members
 * and attendance from totals the caller has already computed.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.ui.graphics.Color
import org.json.JSONArray

fun LazyListScope.meetingSummaryItem(
    groups: JSONArray,
    tencentMeetings: Int,
    totalMembers: Int,
    totalPresent: Int,
) {
    item {
        CardBlock {
            VisualCardHeader(
                "会议运营",
                "会议不是建一个标题，而是持续完成同步、成员训练与承诺。",
                Icons.Filled.VideoCall,
                navAccent(Screen.Work),
                "${groups.length()} 场",
            )
            // The meeting count appears both in the header badge and as the first metric, and both
            // read groups.length(), so an empty array shows 0.
            VisualMetricGrid(
                listOf(
                    VisualMetric("会议", "${groups.length()} 场", brandRed),
                    VisualMetric("腾讯会议", "$tencentMeetings 场", brandBlue),
                    VisualMetric("成员", "$totalMembers 人", Color(0xFF5B4BA0)),
                    VisualMetric("已到", "$totalPresent 人", Color(0xFF2F7D5B)),
                ),
            )
        }
    }
}
