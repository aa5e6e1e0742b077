/*
 * STAND-IN paths of the Home tab: the dashboard counts and today's priorities, computed from what
 * the user's other records hold.
 */
package com.torlavo.fortyfive.standin

import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/** Today in the app's zone, yyyy-MM-dd. */
fun today(): String = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString()

private fun due(date: String) = date.isNotBlank() && date.take(10) <= today()

/**
 * Loans and customers whose follow-up date has come, then the day's check-in while none is
 * recorded today.
 */
fun todayPriorities(user: StandInStore.User): List<JSONObject> {
    val items = mutableListOf<JSONObject>()
    user.table("borrow_records").filter { it.optString("status") != "returned" && due(it.optString("next_followup_at")) }.forEach {
        items += JSONObject().put("title", "跟进借书：${it.optString("prospect_name")}《${it.optString("book_title")}》")
            .put("label", "借书跟进").put("due_at", it.optString("next_followup_at")).put("entry_target", "borrow").put("type", "borrow_followup")
    }
    user.table("prospects").filter { due(it.optString("next_followup_at")) }.forEach {
        items += JSONObject().put("title", "跟进客户：${it.optString("name")}").put("label", "客户跟进")
            .put("due_at", it.optString("next_followup_at")).put("entry_target", "customer").put("type", "prospect_followup")
    }
    if (user.table("study_checkins").none { it.optString("completed_at").startsWith(today()) }) {
        items += JSONObject().put("title", "记录今天的一个行动").put("label", "行动打卡").put("due_at", today())
            .put("entry_target", "").put("type", "daily_checkin")
    }
    return items
}

fun StandInServer.homeRoutes() {
    route("GET", "/api/dashboard") {
        JSONObject().put(
            "counts",
            JSONObject()
                .put("borrowed", user.table("borrow_records").size)
                .put("completed_lessons", user.table("lesson_progress").count { it.optString("status") == "completed" }),
        )
    }
    route("GET", "/api/today-workbench") {
        JSONObject().put("items", JSONArray(todayPriorities(user)))
    }
}
