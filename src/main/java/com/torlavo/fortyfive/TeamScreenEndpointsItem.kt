/*
 * Shows one lazy-list row that lays out four team data endpoints inline through the given client,
 * tied to a shared refresh counter.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class TeamScreenEndpointsItem(
    private val client: ApiClient,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DataModuleInline(
            client,
            refresh.intValue,
            listOf(
                EndpointSpec("团队伙伴", "/api/team-members"),
                EndpointSpec("邀请链接", "/api/team-invite"),
                EndpointSpec("团队报告", "/api/team-report"),
                EndpointSpec("复制中心", "/api/team-replication-center"),
            ),
        )
    }
}
