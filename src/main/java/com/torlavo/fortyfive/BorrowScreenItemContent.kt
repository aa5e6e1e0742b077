/*
 * Shows the prospect quick-add form as a list item. The callback passed to ProspectQuickAdd adds
 * one to the shared refresh counter, so observers of that counter run again.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class BorrowScreenItemContent(
    private val client: ApiClient,
    private val refresh: MutableIntState
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ProspectQuickAdd(client = client) {
            refresh.intValue += 1
        }
    }
}
