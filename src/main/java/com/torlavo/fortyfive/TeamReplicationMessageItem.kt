/*
 * Renders the current text of the shared message state through DataErrorCard under a fixed title,
 * as the content of a lazy list item that recomposes when that state is reassigned.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TeamReplicationMessageItem(
    private val messageState: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        DataErrorCard(
            title = "团队复制",
            message = messageState.value
        )
    }
}
