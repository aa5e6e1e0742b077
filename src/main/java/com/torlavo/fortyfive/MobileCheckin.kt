/*
 * Parses one completed check-in from JSON; action_title and completed_at go through requiredText,
 * while target_name and notes use text.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class MobileCheckin(
    val id: Int,
    val title: String,
    val target: String,
    val notes: String,
    val completedAt: String,
) {
    companion object {
        fun parse(json: JSONObject) = MobileCheckin(json.number("id"), json.requiredText("action_title"), json.text("target_name"), json.text("notes"), json.requiredText("completed_at"))
    }
}
