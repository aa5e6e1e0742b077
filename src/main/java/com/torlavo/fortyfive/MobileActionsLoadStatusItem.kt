/*
 * Shows the check-in load's loading or error state and passes reload through.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * 行动列表加载/错误状态行。
 */
@Composable
fun LazyItemScope.MobileActionsLoadStatusItem(
    reload: () -> Unit,
    result: State<MobileLoad<List<MobileCheckin>>>
) {
                    // Reading result.value here makes the row recompose whenever the load state
                    // changes.
                    MobileLoadStatus(result.value.loading, result.value.error, reload)
}
