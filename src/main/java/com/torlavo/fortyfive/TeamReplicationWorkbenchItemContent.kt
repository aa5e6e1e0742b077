/*
 * Renders the item at a lazy-list index as a team replication level card.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class TeamReplicationWorkbenchItemContent(
    private val items: List<Any?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Each item must be a JSONObject; any other value, null included, makes this cast throw.
        TeamReplicationLevelCard(items[index] as JSONObject)
    }
}
