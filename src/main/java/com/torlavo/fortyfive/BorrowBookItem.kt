/*
 * Builds an indexed lazy-list item lambda that shows items[i] as a filter chip, selected when it
 * equals the shared book state; tapping it stores that string there.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The index must be within items, or items[i] throws.
 */
fun BorrowBookItem(
    items: List<String>,
    book: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val item = items[i]
    FilterChip(
        selected = book.value == item,
        onClick = { book.value = item },
        label = { Text(item) },
    )
}
