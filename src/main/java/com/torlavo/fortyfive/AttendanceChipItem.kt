/*
 * Renders one selectable filter chip per key/label pair in a lazy list. A chip shows as selected
 * when its key equals the shared memberAttendance value, and clicking it writes that key into the
 * state.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// attendance chip items.
class AttendanceChipItem(
    private val items: List<Pair<String, String>>,
    private val memberAttendance: MutableState<String>,
) {
    /**
     * Called once per list position. itemScope is unused, and an out-of-range index throws.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val pair = items[index]
        FilterChip(
            selected = memberAttendance.value == pair.first,
            onClick = AttendanceChipToggle(pair, memberAttendance),
            label = AttendanceChipLabel(pair),
        )
    }
}

// the chip stores the key (pair.first) and shows the label (pair.second).
private fun AttendanceChipToggle(pair: Pair<String, String>, memberAttendance: MutableState<String>): () -> Unit =
    { memberAttendance.value = pair.first }

/**
 * Shows the pair's second element as the chip text.
 */
private fun AttendanceChipLabel(pair: Pair<String, String>): @Composable () -> Unit = { Text(pair.second) }
