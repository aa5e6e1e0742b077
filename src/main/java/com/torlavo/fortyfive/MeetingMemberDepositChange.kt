/*
 * Callback that stores each deposit-paid flag it receives into the shared edit state.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class MeetingMemberDepositChange(private val editDepositPaid: MutableState<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        editDepositPaid.value = it
    }
}
