/*
 * Renders the course-access card as a lazy-list item, turning its two buttons into fixed route
 * strings passed to onOpen.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileCourseAccessItem(
    private val onOpen: (String) -> Unit,
) {
  @Composable
  operator fun invoke(
        scope: LazyItemScope,
    ) {
    MobileCourseAccessRequiredCard(
      onViewEntitlements = { onOpen("me-entitlements") },
      onChooseCourse = { onOpen("me-shop") },
    )
  }
}
