/*
 * Callback that writes edited note text straight into the shared notes state, which the prefills,
 * cancel and submit also clear.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState

internal class ActionNotesSetter(
    private val actionNotes: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        actionNotes.value = value
    }

}
