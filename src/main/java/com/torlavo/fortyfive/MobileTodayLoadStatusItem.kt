package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Status line for the priorities load. reload is handed on as the retry action.
 */
internal class MobileTodayLoadStatusItem(
    private val reload: () -> Unit,
    private val priorities: State<MobileLoad<List<MobilePriority>>>,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading priorities.value during composition makes this item redraw whenever the load
        // state changes.
        MobileLoadStatus(priorities.value.loading, priorities.value.error, reload)
    }
}
