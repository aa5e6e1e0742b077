/*
 * Header card that shows generic workbench text when no group is selected, and otherwise shows the
 * group's title with a fixed default and text about member management.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
internal fun MeetingWorkbenchHeaderItem(selectedGroup: JSONObject?) {
    HeroCard(
        selectedGroup?.let { objectArg -> readableText(objectArg.optString("title"), "铁板烧会议") } ?: "铁板烧会议工作台",
        if (selectedGroup == null) {
            "按 7～10 人小组完成会前同步、会中签到分享和会后行动承诺。"
        } else {
            "管理成员签到、押金、每人 3 分钟分享和下周行动承诺。"
        }
    )
}
