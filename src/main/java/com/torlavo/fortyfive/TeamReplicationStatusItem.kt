/*
 * Places TeamReplicationStatusPanel inside a CardBlock as a lazy list item and forwards the status
 * object, the metrics object and the root state unchanged.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class TeamReplicationStatusItem(
    private val status: JSONObject,
    private val metrics: JSONObject,
    private val rootState: MutableState<JSONObject>
) {
    @Composable
    fun LazyItemScope.Content() {
        CardBlock {
            with(TeamReplicationStatusPanel(status, metrics, rootState)) { Content() }
        }
    }
}
