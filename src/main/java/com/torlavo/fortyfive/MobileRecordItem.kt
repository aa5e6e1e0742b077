/*
 * Renders the learning-record entry as one lazy-list row; tapping it calls onOpen with the fixed
 * route "work-learning-control".
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable

internal class MobileRecordItem(
    private val onOpen: (String) -> Unit,
) {
  @Composable
  operator fun invoke(
        scope: LazyItemScope,
    ) {
    MobileRow(
      title = "学习记录",
      icon = Icons.Filled.CheckCircle,
      onClick = { onOpen("work-learning-control") },
    )
  }
}
