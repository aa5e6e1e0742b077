/*
 * Wraps TeamReplicationQueueCard in a CardBlock so the queue card can sit in a lazy list, passing
 * every constructor argument through unchanged. A new card object is built on each recomposition,
 * but it keeps no state of its own.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

internal class TeamReplicationQueueItem(
    private val queue: JSONArray,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val submittingState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val refreshState: MutableIntState
) {
    @Composable
    fun LazyItemScope.Content() {
        CardBlock {
            with(TeamReplicationQueueCard(queue, scope, client, submittingState, messageState, refreshState)) { Content() }
        }
    }
}
