/*
 * Immutable display row where only title is required; subtitle, meta and badge default to empty
 * text, progress to null, and accent and icon to preset values.
 */
package com.torlavo.fortyfive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class BusinessListItem(
    val title: String,
    val subtitle: String = "",
    val meta: String = "",
    val badge: String = "",
    val progress: Float? = null,
    val accent: Color = brandBlue,
    val icon: ImageVector = Icons.Filled.CheckCircle,
)
