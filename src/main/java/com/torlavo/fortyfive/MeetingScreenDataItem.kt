/*
 * Lists four meeting data endpoints, each with a label, in DataModuleInline and passes the current
 * refresh count so that a change in it reaches the module.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun MeetingScreenDataItem(client: ApiClient, refresh: MutableIntState) {
    DataModuleInline(
        client,
        refresh.intValue,
        listOf(
            EndpointSpec("会议列表", "/api/teppanyaki-groups"),
            EndpointSpec("会议报告", "/api/meeting-report"),
            EndpointSpec("行动中心", "/api/meeting-action-center"),
            EndpointSpec("会议复盘", "/api/meeting-review")
        )
    )
}
