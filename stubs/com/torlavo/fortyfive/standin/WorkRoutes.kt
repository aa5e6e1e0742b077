/*
 * STAND-IN paths of the Work tab: study check-ins (actions) and the action-handbook plan computed
 * from them, from the user's stored tables.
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
    route("GET", "/api/action-handbook-plan") {
        // The last seven days, newest first, each with its check-ins; the streak counts the days in
        // a row up to today that have at least one.
        val days = (0 until 7).map { java.time.LocalDate.parse(today()).minusDays(it.toLong()).toString() }
        val byDay = days.map { day -> day to user.table("study_checkins").count { it.optString("completed_at").startsWith(day) } }
        val items = JSONArray()
        byDay.forEach { (day, count) -> items.put(JSONObject().put("date", day).put("checkins", count)) }
        JSONObject()
            .put("today_done", byDay.first().second > 0)
            .put("week_checkins", byDay.sumOf { it.second })
            .put("streak_days", byDay.takeWhile { it.second > 0 }.size)
            .put("items", items)
    }
}
