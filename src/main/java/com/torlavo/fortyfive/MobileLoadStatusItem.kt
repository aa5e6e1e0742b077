package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class MobileLoadStatusItem(
    private val reload: () -> Unit,
    private val result: State<MobileLoad<List<MobileProspect>>>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Reading result.value during composition makes this item recompose on each load-state
        // change.
        MobileLoadStatus(result.value.loading, result.value.error, reload)
    }
}
