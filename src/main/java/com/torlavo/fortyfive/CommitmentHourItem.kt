/*
 * Builds an indexed lazy-list chip lambda over value and label pairs. The chip shows the second
 * element, and selection compares and stores the first, so two pairs with the same first value
 * both show as selected.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun CommitmentHourItem(
    items: List<Pair<String, String>>,
    commitmentHours: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val item = items[i]
    FilterChip(
        selected = commitmentHours.value == item.first,
        onClick = { commitmentHours.value = item.first },
        label = { Text(item.second) },
    )
}
