/*
 * Renders a fixed row with no subtitle; tapping it passes the meeting-list route to onOpen,
 * leaving navigation to the caller.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.runtime.Composable

/**
 * 铁板烧会议入口区。
 */
@Composable
fun LazyItemScope.MobileActionsMeetingItem(onOpen: (String) -> Unit) {
                    MobileRow("铁板烧会议", null, Icons.Filled.Event, { onOpen("meeting-list") })
}
