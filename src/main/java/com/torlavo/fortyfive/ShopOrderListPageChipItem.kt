/*
 * Renders one filter chip per list index, selected when its pair's first value equals the current
 * filter; tapping reports that first value, while the second is shown as the label.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ShopOrderListPageChipItem(
    private val items: List<Pair<String, String>>,
    private val selectedFilter: String,
    private val onFilterChanged: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val item = items[index]
        // Keyed on the callback and the pair, so the click lambda is rebuilt only when either one
        // changes.
        val onClick = remember(onFilterChanged, item) {
            { onFilterChanged(item.first) }
        }
        FilterChip(
            selected = selectedFilter == item.first,
            onClick = onClick,
            label = { Text(item.second) },
        )
    }
}
