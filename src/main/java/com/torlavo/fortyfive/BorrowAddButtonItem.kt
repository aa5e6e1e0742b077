/*
 * Builds a lazy-list item lambda that draws one full-width button with 8dp rounded corners, a
 * chevron icon and a text label, and calls onAddBorrow when tapped.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Returns the content as a LazyItemScope lambda rather than composing it directly, so a lazy list
 * can place it as an item.
 */
internal fun BorrowAddButtonItem(
    onAddBorrow: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Button(onClick = onAddBorrow, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
        // The null content description leaves the icon unlabelled, so the text carries the
        // meaning.
        Icon(Icons.Filled.ChevronRight, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("打开完整借书 App")
    }
}
