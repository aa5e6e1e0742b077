/*
 * STAND-IN paths of the Work tab: study check-ins (actions), from the user's stored tables.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

fun StandInServer.workRoutes() {
    route("GET", "/api/study-checkins") {
        JSONObject().put("items", JSONArray(user.table("study_checkins").reversed()))
    }
    route("POST", "/api/study-checkins") {
        val title = body.optString("action_title").trim()
        val target = body.optString("target_name").trim()
        val notes = body.optString("notes").trim()
        when {
            title.isEmpty() -> throw Refusal(422, "请填写完成的动作。")
            title.length > 60 -> throw Refusal(422, "动作名称不能超过 60 字。")
            target.length > 40 -> throw Refusal(422, "对象名称不能超过 40 字。")
            notes.length > 500 -> throw Refusal(422, "备注不能超过 500 字。")
        }
        user.insert(
            "study_checkins",
            JSONObject().put("action_title", title).put("target_name", target).put("notes", notes)
                .put("completed_at", standInTimestamp()),
        )
    }
}
