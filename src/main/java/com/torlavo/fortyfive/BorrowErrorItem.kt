/*
 * Lazy-list item that shows the current error string in DataErrorCard under a fixed title,
 * rereading error.value on each recomposition.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BorrowErrorItem(
    private val error: MutableState<String>,
) {
    @Composable
    operator fun invoke(
            item: LazyItemScope,
        ) {
        DataErrorCard(
            "借书工作台",
            error.value,
        )
    }

}
