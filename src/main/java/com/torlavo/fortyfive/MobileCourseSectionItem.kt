/*
 * Renders the course section header as a lazy-list item whose actions call reload directly or hand
 * onOpen to MobileFeatureMenu for Screen.Learn.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class MobileCourseSectionItem(
    private val reload: () -> kotlin.Unit,
    private val onOpen: (String) -> kotlin.Unit,
) {
  @Composable
  operator fun invoke(
        scope: LazyItemScope,
    ) {
    // Section header actions: reload button followed by the feature menu.
    MobileSection(
      title = "课程",
    ) {
 // reload is passed as the click handler itself, so each tap calls it once.
 IconButton(onClick = reload) {
 Icon(Icons.Filled.Refresh, contentDescription = "刷新") }
 MobileFeatureMenu(Screen.Learn, onOpen) }
  }
}
