/*
 * Renders the action section header with a refresh button calling reload, an add button opening
 * the work-record route, and the feature menu for the work screen.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * 行动安排区：刷新、新增与功能菜单按钮。
 */
@Composable
fun LazyItemScope.MobileActionsSectionItem(
    reload: () -> Unit,
    onOpen: (String) -> Unit
) {
                    MobileSection("行动安排") {
                        IconButton(onClick = reload) {
                            Icon(Icons.Filled.Refresh, contentDescription = "刷新")
                        }
                        // The action-add test tag gives UI tests a stable handle on this button.
                        IconButton(onClick = { onOpen("work-record") }, modifier = Modifier.testTag("action-add")) {
                            Icon(Icons.Filled.Add, contentDescription = "新增")
                        }
                        // Routes from the menu go through the same onOpen callback as the add
                        // button.
                        MobileFeatureMenu(Screen.Work, onOpen)
                    }
}
