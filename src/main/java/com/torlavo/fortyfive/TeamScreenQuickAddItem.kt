/*
 * Shows the team member quick-add form as one lazy-list row.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class TeamScreenQuickAddItem(
    private val client: ApiClient,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Incrementing the counter when the form calls back lets every row that reads the same
        // state recompose.
        TeamMemberQuickAdd(client) { refresh.intValue++ }
    }
}
