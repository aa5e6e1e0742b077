/*
 * Renders two icon buttons in the caller's Row: the first calls reload directly, and the second
 * calls onOpen with the string "borrow-add".
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun RowScope.MobileBorrowActionButtons(reload: () -> Unit, onOpen: (String) -> Unit) {
    IconButton(onClick = reload) {
        Icon(Icons.Filled.Sync, contentDescription = "刷新")
    }
    IconButton(
        onClick = remember(onOpen) { { onOpen("borrow-add") } },
        modifier = Modifier.testTag("borrow-add")
    ) {
        Icon(Icons.Filled.Add, contentDescription = "新建借书")
    }
}
