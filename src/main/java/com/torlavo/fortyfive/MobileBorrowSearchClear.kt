/*
 * Shows a clear button for a shared search text state.
 */
package com.torlavo.fortyfive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun MobileBorrowSearchClear(search: MutableState<String>) {
    // The button exists only while the text is non-empty. Writing the empty string hides it again
    // on the next recomposition.
    if (search.value.isNotEmpty()) {
        IconButton(onClick = remember(search) { { search.value = "" } }) {
            Icon(Icons.Filled.Close, contentDescription = "清空")
        }
    }
}
