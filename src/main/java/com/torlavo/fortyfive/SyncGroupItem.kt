/*
 * Renders one action card per group in a lazy list and builds select, sync and open handlers from
 * the group's JSON. The shared syncingGroupId state records which group is being synced. A card
 * shows as syncing when that id equals its group's id.
 */
package com.torlavo.fortyfive

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// group list item rendering.
class SyncGroupItem(
    private val items: List<JSONObject>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val context: Context,
    private val syncingGroupId: MutableIntState,
    private val selectedGroupId: MutableIntState,
    private val message: MutableState<String>,
    private val refreshKey: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val group = items[index]
        // Reading intValue during composition means this item recomposes whenever the syncing id
        // changes.
        val syncId = syncingGroupId.intValue
        // optInt yields 0 when the group has no id, so such a group counts as syncing whenever
        // syncingGroupId is 0.
        val isSyncing = syncId == group.optInt("id")
        MeetingGroupActionCard(
            group = group,
            isSyncing = isSyncing,
            onSelect = selectGroupClick(group, selectedGroupId, message),
            onSync = MeetingGroupSync(group, scope, syncingGroupId, client, message, refreshKey),
            onOpen = MeetingGroupOpen(group, context),
        )
    }
}
