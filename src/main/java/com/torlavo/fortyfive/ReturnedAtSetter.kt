/*
 * Callback that stores the edited return date text, replacing the default that BorrowReturnPrefill
 * seeded.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class ReturnedAtSetter(
    private val returnedAt: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        returnedAt.value = value
    }

}
