/*
 * Trailing clear button for the customer search field, driven by the shared search state.
 */
package com.torlavo.fortyfive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * 客户列表搜索框「清空」按钮。
 *
 * 仅在有输入时显示；点击清空输入。
 */
@Composable
fun MobileCustomersSearchTrailing(search: MutableState<String>) {
        // Any nonempty text, even spaces alone, shows the button.
        if (search.value.isNotEmpty()) {
            // Setting the state empties the field and hides this button on recomposition.
            IconButton(onClick = { search.value = "" }) {
                Icon(Icons.Filled.Close, contentDescription = "清空")
            }
        }
}
