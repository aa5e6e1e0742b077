/*
 * Priority item parsed from JSON; only title is required. The route comes from
 * MobileRoutes.forTarget, so the type can override entry_target.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class MobilePriority(val title: String, val label: String, val due: String, val route: String) {
    companion object {
        fun parse(json: JSONObject): MobilePriority = MobilePriority(
            json.requiredText("title"),
            json.text("label"),
            json.text("due_at"),
            MobileRoutes.forTarget(
                json.text("entry_target"),
                json.text("type")
            )
        )
    }
}
