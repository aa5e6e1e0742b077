package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of a phase's action button; falls back to a default label when the action is blank.
@Composable
internal fun RowScope.LifeNinetyDayActionText(phase: MobileLifePhase) {
    // Whitespace-only actions also count as blank and get the default label.
    Text(phase.action.takeIf(String::isNotBlank) ?: "去做")
}
