/*
 * Pairs a label and display value with a color, defaulting to brandBlue.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.graphics.Color

data class VisualMetric(
    val label: String,
    val value: String,
    val color: Color = brandBlue,
)
