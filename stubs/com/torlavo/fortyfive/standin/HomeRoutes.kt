/*
 * STAND-IN paths of the Home tab: the dashboard counts, today's priorities, the execution
 * orchestrator, the customer reminders, the evidence ledger and the journey stage, all computed
 * from what the user's other records hold (read defensively: other areas fill those tables).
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

/** A table other areas fill, without creating it. */
fun StandInStore.User.storedRecords(name: String): List<JSONObject> = tables[name].orEmpty()

/**
 * Loans still out whose follow-up has come or whose due date has passed, and customers whose
 * follow-up has come, earliest first.
 */
fun customerReminders(user: StandInStore.User): List<JSONObject> {
    val items = mutableListOf<JSONObject>()
    fun reminder(title: String, due: String, label: String, target: String) =
        JSONObject().put("title", title).put("due_at", due).put("label", label).put("entry_target", target)
    user.storedRecords("borrow_records").filter { it.optString("status") != "returned" }.forEach {
        val loan = "${it.optString("prospect_name")}《${it.optString("book_title")}》"
        if (due(it.optString("next_followup_at"))) items += reminder("跟进借书：$loan", it.optString("next_followup_at"), "借书跟进", "borrow")
        val dueAt = it.optString("due_at")
        if (dueAt.isNotBlank() && dueAt.take(10) < today()) items += reminder("到期未还：$loan", dueAt, "借书到期", "borrow")
    }
    user.storedRecords("prospects").filter { due(it.optString("next_followup_at")) }.forEach {
        items += reminder("跟进客户：${it.optString("name")}", it.optString("next_followup_at"), "客户跟进", "customer")
    }
    return items.sortedBy { it.optString("due_at") }
}

/** One stage of NativeAppContracts.pipelineStages with the user's evidence for it. */
class JourneyStage(val step: String, val title: String, val detail: String, val reached: Boolean, val proof: String, val next: String)

fun journeyStages(user: StandInStore.User): List<JourneyStage> {
    val lessons = user.storedRecords("lesson_progress").count { it.optString("status") == "completed" }
    val loans = user.storedRecords("borrow_records").size
    val contacts = user.storedRecords("prospect_activities").size
    val meetings = user.storedRecords("teppanyaki_groups").size
    val team = user.storedRecords("team_members").size
    val checkins = user.storedRecords("study_checkins").size
    return listOf(
        JourneyStage("1", "学懂", "前四章与题库", lessons >= 4, "已学完 $lessons 节", "先学完《45秒讲座》前四章（已学 ${minOf(lessons, 4)}/4 节）。"),
        JourneyStage("2", "跟进", "借书对象", loans > 0, "借出 $loans 本书，联系 $contacts 次", "把书借给名单上的一个人，并约好跟进日期。"),
        JourneyStage("3", "成交", "铁板烧会议", meetings > 0, "组织 $meetings 场会议", "把有兴趣的人约进一场铁板烧会议。"),
        JourneyStage("4", "复制", "团队深耕", team > 0, "$team 位团队伙伴", "邀请一位伙伴加入团队，一起行动。"),
        JourneyStage("5", "证据", "账本闭环", checkins > 0, "行动打卡 $checkins 次", "记录今天的一个行动，让账本闭环。"),
    )
}

/** The first stage without its evidence, or the last when every stage has it. */
fun currentStage(stages: List<JourneyStage>): JourneyStage = stages.firstOrNull { !it.reached } ?: stages.last()

/** Every stored record that proves an action, newest first: (title, kind, time). */
private fun evidence(store: StandInStore, user: StandInStore.User): List<Triple<String, String, String>> {
    val lessonTitles = store.catalogue["modules"].orEmpty().flatMap { module ->
        val lessons = module.optJSONArray("lessons") ?: JSONArray()
        (0 until lessons.length()).mapNotNull { lessons.optJSONObject(it) }
    }.associate { it.optInt("id") to it.optString("title") }
    val items = mutableListOf<Triple<String, String, String>>()
    user.storedRecords("study_checkins").forEach { items += Triple("行动打卡：${it.optString("action_title")}", "行动", it.optString("completed_at")) }
    user.storedRecords("lesson_progress").filter { it.optString("status") == "completed" }.forEach {
        val title = lessonTitles[it.optInt("lesson_id")] ?: "第 ${it.optInt("lesson_id")} 课"
        items += Triple("学完：$title", "学习", it.optString("completed_at"))
    }
    user.storedRecords("lesson_practice").forEach { items += Triple("练习：${it.optString("action_text")}", "练习", it.optString("created_at")) }
    user.storedRecords("borrow_records").forEach {
        items += Triple("借出《${it.optString("book_title")}》给 ${it.optString("prospect_name")}", "借书", it.optString("borrowed_at"))
    }
    user.storedRecords("prospect_activities").forEach { items += Triple("客户跟进：${it.optString("outcome")}", "跟进", it.optString("created_at")) }
    user.storedRecords("life_commitments").filter { it.optString("status") == "completed" }.forEach {
        items += Triple("兑现承诺：${it.optString("title")}", "生活", it.optString("completed_at"))
    }
    return items.sortedByDescending { it.third }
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
    route("GET", "/api/execution-orchestrator") {
        val priorities = todayPriorities(user)
        val stage = currentStage(journeyStages(user))
        JSONObject()
            .put("focus", priorities.firstOrNull()?.optString("title") ?: "今天的重点都已完成")
            .put("stage", "${stage.step} ${stage.title}：${stage.next}")
            .put("done_today", user.storedRecords("study_checkins").count { it.optString("completed_at").startsWith(today()) })
            .put("queue", JSONArray(priorities.map { JSONObject().put("title", it.optString("title")).put("label", it.optString("label")).put("due_at", it.optString("due_at")) }))
    }
    route("GET", "/api/reminder-center") {
        val items = customerReminders(user)
        JSONObject()
            .put("due", items.size)
            .put("items", JSONArray(items))
    }
    route("GET", "/api/evidence-ledger") {
        val stages = journeyStages(user)
        val items = evidence(store, user)
        JSONObject()
            .put("closed", "${stages.count { it.reached }}/${stages.size}")
            .put("gaps", JSONArray(stages.filter { !it.reached }.map { "${it.title}：${it.detail}还没有证据" }))
            .put("items", JSONArray(items.take(20).map { (title, kind, at) -> JSONObject().put("title", title).put("kind", kind).put("at", at) }))
    }
    route("GET", "/api/journey") {
        val stages = journeyStages(user)
        val stage = currentStage(stages)
        JSONObject()
            .put("stage", "${stage.step} ${stage.title}（${stage.detail}）")
            .put("next_action", if (stages.all { it.reached }) "保持每天一条行动证据。" else stage.next)
            .put("stages", JSONArray(stages.map {
                val status = when {
                    it.reached -> "已完成"
                    it === stage -> "进行中"
                    else -> "未开始"
                }
                JSONObject().put("step", it.step).put("status", status).put("proof", it.proof)
            }))
    }
}
