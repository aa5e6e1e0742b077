/*
 * Shows DataModuleInline for two fixed endpoints, /api/me and /api/entitlements, reading
 * refresh.intValue during composition so a change to the counter recomposes this item with the new
 * value.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class DataModuleItem(
    private val client: ApiClient,
    private val refresh: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Content() {
        DataModuleInline(
            client,
            refresh.intValue,
            listOf(
                EndpointSpec("我的资料", "/api/me"),
                EndpointSpec("我的权益", "/api/entitlements"),
            ),
        )
    }
}
