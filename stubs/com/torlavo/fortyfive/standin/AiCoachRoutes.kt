/*
 * STAND-IN paths of the AI coach page (feature ai-ask): its history, the coach's context and the
 * learning core. The coach's answers are a service no package here provides, so nothing is asked
 * or answered: the history lists only what the user's ai_history table holds, and the context and
 * learning core are computed from the user's other records.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

fun StandInServer.aiCoachRoutes() {
    route("GET", "/api/ai/history") {
        val items = user.storedRecords("ai_history")
        JSONObject().put("total", items.size).put("items", JSONArray(items.reversed()))
    }
    route("GET", "/api/ai/coach-context") {
        val stage = currentStage(journeyStages(user))
        val loansOut = user.storedRecords("borrow_records").count { it.optString("status") != "returned" }
        JSONObject()
            .put("stage", "${stage.step} ${stage.title}（${stage.detail}）")
            .put("focus", todayPriorities(user).firstOrNull()?.optString("title").orEmpty())
            .put("life_next_action", lifeNextAction(user))
            .put(
                "records",
                JSONObject()
                    .put("prospects", user.storedRecords("prospects").size)
                    .put("loans_out", loansOut)
                    .put("reminders", customerReminders(user).size)
                    .put("lessons_completed", user.storedRecords("lesson_progress").count { it.optString("status") == "completed" })
                    .put("checkins", user.storedRecords("study_checkins").size),
            )
    }
    route("GET", "/api/ai/learning-core") {
        val done = user.storedRecords("lesson_progress").filter { it.optString("status") == "completed" }
        val doneIds = done.map { it.optInt("lesson_id") }.toSet()
        val lessons = store.catalogue["modules"].orEmpty().flatMap { module ->
            val array = module.optJSONArray("lessons") ?: JSONArray()
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }
        }
        JSONObject()
            .put("completed_lessons", "${lessons.count { it.optInt("id") in doneIds }}/${lessons.size}")
            .put("next_lesson", lessons.firstOrNull { it.optInt("id") !in doneIds }?.optString("title") ?: "全部课节已学完")
            .put("practice_records", user.storedRecords("lesson_practice").size)
            .put("notes", JSONArray(done.takeLast(3).reversed().map { it.optString("note") }.filter(String::isNotBlank)))
    }
}
