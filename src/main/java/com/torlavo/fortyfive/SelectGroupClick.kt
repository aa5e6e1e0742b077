/*
 * Returns a handler that marks a group selected and clears the status message.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

fun selectGroupClick(
    group: JSONObject,
    selectedGroupId: MutableIntState,
    message: MutableState<String>,
): () -> Unit {
    return {
        // optInt gives 0 when id is absent.
        selectedGroupId.intValue = group.optInt("id")
        message.value = ""
    }
}
