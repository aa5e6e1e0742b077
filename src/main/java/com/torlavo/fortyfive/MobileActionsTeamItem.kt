/*
 * Renders a fixed row with no subtitle; tapping it passes the team-list route to onOpen, leaving
 * navigation to the caller.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable

/**
 * 团队伙伴入口区。
 */
@Composable
fun LazyItemScope.MobileActionsTeamItem(onOpen: (String) -> Unit) {
                    MobileRow("团队伙伴", null, Icons.Filled.Groups, { onOpen("team-list") })
}
