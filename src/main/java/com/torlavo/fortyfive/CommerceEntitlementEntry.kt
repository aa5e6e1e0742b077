/*
 * Immutable entry joining a key and display text with a Screen, a route string, an icon and a
 * color.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CommerceEntitlementEntry(
    val key: String,
    val title: String,
    val description: String,
    val action: String,
    val screen: Screen,
    val route: String,
    val icon: ImageVector,
    val color: Color,
)
