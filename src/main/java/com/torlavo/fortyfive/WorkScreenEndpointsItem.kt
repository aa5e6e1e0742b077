/*
 * Shows the work screen's endpoint modules as one lazy-list row, reading the refresh counter so it
 * recomposes when that counter changes.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

private class WorkScreenEndpointsItem(
    private val client: ApiClient,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DataModuleInline(client, refresh.intValue, NativeAppContracts.workEndpoints)
    }
}
