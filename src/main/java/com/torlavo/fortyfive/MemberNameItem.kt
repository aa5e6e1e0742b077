/*
 * Renders suggested member names as filter chips that share one memberName state. A chip shows as
 * selected when its name equals the state's value, and clicking it writes that name back.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// member name items.
class MemberNameItem(
    private val items: List<String>,
    private val memberName: MutableState<String>,
) {
    /**
     * Called once per list position. itemScope is unused, and an out-of-range index throws.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val name = items[index]
        FilterChip(
            selected = memberName.value == name,
            onClick = MemberNameChipToggle(name, memberName),
            label = MemberNameChipLabel(name),
        )
    }
}

// picking a suggested name puts it into the name field.
private fun MemberNameChipToggle(name: String, memberName: MutableState<String>): () -> Unit = { memberName.value = name }

/**
 * The chip label is the name itself.
 */
private fun MemberNameChipLabel(name: String): @Composable () -> Unit = { Text(name) }
