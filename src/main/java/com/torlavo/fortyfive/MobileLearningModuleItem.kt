/*
 * Renders the module at a given index as a lazy-list row that opens it through onOpen, using a
 * route built from its id.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.runtime.Composable

class MobileLearningModuleItem(
    private val items: List<com.torlavo.fortyfive.MobileModule>,
    private val onOpen: (String) -> Unit,
) {
  @Composable
  operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
    // index must lie within items, otherwise the list lookup throws; a module with id 12 opens
    // "module/12".
    val module = items[index]
    MobileRow(
      title = module.title,
      icon = Icons.Filled.Book,
      onClick = { onOpen("module/${module.id}") },
    )
  }
}
