/*
 * Builds an indexed lazy-list chip lambda over prospect JSON objects. Selection compares the
 * optInt "id" with the shared id state, and a missing id reads as 0.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Tapping sets the id and the name state together, so the name matches the chosen chip.
 */
fun ProspectItem(
    items: List<JSONObject>,
    selectedProspectId: MutableIntState,
    nameState: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val item = items[i]
    val id = item.optInt("id")
    val text = readableText(item.optString("name"), "未命名对象")
    FilterChip(
        selected = selectedProspectId.intValue == id,
        onClick = {
            selectedProspectId.intValue = id
            nameState.value = text
        },
        label = { Text(text) },
    )
}
