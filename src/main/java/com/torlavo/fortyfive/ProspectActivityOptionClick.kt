/*
 * Click handler object that sets activityType to the first value of its option pair.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class ProspectActivityOptionClick(
    private val option: Pair<String, String>,
    private val activityType: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        activityType.value = option.first
    }
}
