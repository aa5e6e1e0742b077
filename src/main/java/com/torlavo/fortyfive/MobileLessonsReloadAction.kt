/*
 * Supplies the section header's trailing row content: a refresh icon button that calls the given
 * reload callback when tapped.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Reload button shown in the lessons section header.
internal class MobileLessonsReloadAction(
    private val reload: () -> Unit
) : RowContent {
    @Composable
    override fun invoke(
        mobileSection: RowScope
    ) {
        IconButton(onClick = reload) {
            // The null content description gives the icon no spoken text for accessibility
            // services.
            Icon(Icons.Default.Refresh, contentDescription = null)
        }
    }
}
