/*
 * Reads the borrowed and completed-lesson totals from a nested counts object, which getJSONObject
 * requires to be present.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class MobileDashboard(
    val borrowed: Int,
    val learned: Int,
) {
    companion object {
        fun parse(json: JSONObject): MobileDashboard {
            val counts = json.getJSONObject("counts")
            return MobileDashboard(counts.number("borrowed"), counts.number("completed_lessons"))
        }
    }
}
