/*
 * Renders the exam entry as a single lazy-list row whose click calls onOpen with the fixed route
 * "work-exam".
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.runtime.Composable

internal class MobileExamItem(
    private val onOpen: (String) -> Unit,
) {
  @Composable
  operator fun invoke(
        scope: LazyItemScope,
    ) {
    MobileRow(
      title = "题库考试",
      icon = Icons.Filled.FactCheck,
      onClick = { onOpen("work-exam") },
    )
  }
}
