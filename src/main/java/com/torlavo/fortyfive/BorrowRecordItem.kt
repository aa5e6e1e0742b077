/*
 * Renders one lazy-list row for a borrow record: a book icon, then a text column with the record's
 * name, book and a return-or-due line, then a label and a chevron, with a divider below. Tapping
 * anywhere on the row passes the whole record to onOpen.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.BorrowRecordItem(item: MobileBorrow, onOpen: (MobileBorrow) -> Unit) {
    Row(
        Modifier.fillMaxWidth().testTag("borrow-record-${item.id}").clickable { onOpen(item) }.padding(20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Book, contentDescription = null, tint = brandBlue, modifier = Modifier.size(28.dp))
        // Weight 1f gives this column all width left over by the icons and label.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(item.name, fontWeight = FontWeight.SemiBold)
            Text(item.book, color = muted, style = MaterialTheme.typography.bodySmall)
            // A returned record shows returnedAt. Otherwise it shows dueAt, or a fixed placeholder
            // when dueAt is empty or only whitespace.
            val statusText = if (item.returned) "归还：${item.returnedAt}" else "应还：${item.dueAt.ifBlank { "待安排" }}"
            // The overdue flag alone picks red here, whether or not the record is returned.
            Text(statusText, color = if (item.overdue) brandRed else muted, style = MaterialTheme.typography.bodySmall)
        }
        // The label uses the same overdue test, so it turns red together with the status line.
        Text(item.label, color = if (item.overdue) brandRed else brandBlue, style = MaterialTheme.typography.labelSmall)
        Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = muted, modifier = Modifier.size(18.dp))
    }
    HorizontalDivider(color = Color(0xFFEDF0F2))
}
