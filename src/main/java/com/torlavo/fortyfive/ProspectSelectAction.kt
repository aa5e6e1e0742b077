/*
 * Click action that marks one prospect as selected in shared integer state.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

internal class ProspectSelectAction(
    private val prospect: JSONObject,
    private val selectedProspectId: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        // optInt yields 0 when "id" is missing or not numeric.
        selectedProspectId.intValue = prospect.optInt("id")
    }
}
