/*
 * Shows the lesson load's loading and error state as a list item, passing reload along; reading
 * result.value here recomposes it whenever the state changes.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MobileLessonsStatusItem(
    private val reload: () -> Unit,
    private val result: State<MobileLoad<List<MobileLesson>>>
) : ItemContent {
    @Composable
    override fun invoke(item: LazyItemScope) {
        MobileLoadStatus(result.value.loading, result.value.error, reload)
    }
}
