/*
 * Renders one lazy-list priority row by index, with meta text built from label and due, and an
 * icon chosen by route.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MobileTodayItem(
    private val items: List<MobilePriority>,
    private val onOpen: (MobilePriority) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Blank parts are dropped: label "Work" with a blank due gives just "Work", with no
        // separator.
        val meta = listOf(item.label, item.due)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        MobileRow(
            item.title,
            meta,
            if (item.route.startsWith("borrow")) Icons.Filled.Book else Icons.Filled.TaskAlt,
            remember(onOpen, item) { { onOpen(item) } }
        )
    }
}
