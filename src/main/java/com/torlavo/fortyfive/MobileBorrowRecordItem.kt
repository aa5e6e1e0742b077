/*
 * Lazy-list row showing a fixed borrow-records entry with a book icon; tapping it passes the
 * constant "borrow-list" route to onOpen, and the item holds no other state.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.runtime.Composable

internal class MobileBorrowRecordItem(
    private val onOpen: (String) -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        MobileRow("借书记录", icon = Icons.Filled.Book, onClick = { onOpen("borrow-list") })
    }
}
