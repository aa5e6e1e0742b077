/*
 * STAND-IN paths of the team: partners (team_members), their coaching tasks
 * (team_coaching_records), what happened to each partner (team_events) and the replication
 * reminders (team_reminders), all from the user's stored tables. A partner's invite link points
 * at this server's own address; following it answers who invited whom.
 */
package com.torlavo.fortyfive.standin

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

private val teamStatuses = setOf("learning", "active", "gold", "silver", "empty")
private val commitments = setOf("unknown", "5-10", "10+", "no")
private val coachingActions = mapOf("learning" to "学习辅导", "borrow" to "借书实践", "meeting" to "铁板烧训练", "copy" to "邀请复制", "review" to "周复盘")
/** Where the evidence of each action type comes back: a partner, a meeting or a behaviour record. */
private val acceptances = mapOf("learning" to "behavior", "borrow" to "behavior", "meeting" to "meeting", "copy" to "member", "review" to "behavior")

private fun now(): String = LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

private fun StandInStore.User.event(memberId: Int, type: String) {
    insert("team_events", JSONObject().put("member_id", memberId).put("event_type", type).put("created_at", now()))
}

private fun StandInStore.User.member(id: Int): JSONObject =
    find("team_members", id) ?: throw Refusal(404, "没有找到这位伙伴。")

private fun StandInStore.User.tasksOf(memberId: Int) = table("team_coaching_records").filter { it.optInt("member_id") == memberId }

/** The furthest a partner has got: duplicating, meeting, acting, or "" for not yet moving. */
private fun StandInStore.User.stage(member: JSONObject): String {
    val done = tasksOf(member.getInt("id")).filter { it.optString("status") == "completed" }.map { it.optString("action_type") }
    return when {
        member.optString("status") == "gold" || "copy" in done -> "duplicating"
        "meeting" in done -> "meeting"
        done.isNotEmpty() || member.optString("status") == "active" -> "acting"
        else -> ""
    }
}

/** A partner counts as bound once someone has signed up with the partner's phone. */
private fun StandInServer.bound(member: JSONObject) =
    member.optString("phone").isNotBlank() && store.userByPhone(member.optString("phone")) != null

/** Open tasks, the earliest due first. */
private fun StandInStore.User.queue() =
    table("team_coaching_records").filter { it.optString("status") == "pending" }.sortedBy { it.optString("due_at") }

private fun StandInServer.inviteUrl(code: String) = "$baseUrl/api/team-invite?code=$code"

private fun dueLabel(dueAt: String): String {
    val days = LocalDate.parse(dueAt).toEpochDay() - LocalDate.parse(today()).toEpochDay()
    return when {
        days < 0 -> "已逾期 ${-days} 天"
        days == 0L -> "今天到期"
        else -> "$days 天后到期"
    }
}

fun StandInServer.teamRoutes() {
    route("GET", "/api/team-members") {
        val members = user.table("team_members").reversed()
        val stages = members.map { user.stage(it) }
        JSONObject().put("items", JSONArray(members.map { JSONObject(it.toString()).put("bound", if (bound(it)) 1 else 0) }))
            .put("bound", members.count { bound(it) })
            .put("activity", JSONObject().put("acting", stages.count { it == "acting" })
                .put("meeting", stages.count { it == "meeting" }).put("duplicating", stages.count { it == "duplicating" }))
    }
    route("POST", "/api/team-members") {
        val name = body.optString("name").trim()
        val phone = body.optString("phone").trim()
        if (name.isEmpty()) throw Refusal(422, "请填写伙伴姓名。")
        if (phone.isNotEmpty() && !Regex("^1[0-9]{10}$").matches(phone)) throw Refusal(422, "手机号格式不正确，请填写 11 位手机号。")
        if (phone.isNotEmpty() && user.table("team_members").any { it.optString("phone") == phone }) {
            throw Refusal(409, "这个手机号已经在团队名单里。")
        }
        val code = UUID.randomUUID().toString().take(8)
        val member = user.insert(
            "team_members",
            JSONObject().put("name", name).put("phone", phone).put("notes", body.optString("notes").trim())
                .put("status", "learning").put("commitment_hours", "unknown").put("invite_code", code).put("created_at", now()),
        )
        user.event(member.getInt("id"), "member_added")
        JSONObject().put("message", "伙伴已添加，把邀请链接发给对方完成绑定。").put("id", member.getInt("id")).put("invite_url", inviteUrl(code))
    }
    route("POST", "/api/team-members/update") {
        val member = user.member(body.optInt("id"))
        val status = body.optString("status")
        val commitment = body.optString("commitment_hours")
        if (status !in teamStatuses) throw Refusal(422, "请选择伙伴状态。")
        if (commitment !in commitments) throw Refusal(422, "请选择每周投入时间。")
        member.put("status", status).put("commitment_hours", commitment).put("notes", body.optString("notes").trim())
        user.event(member.getInt("id"), "status_updated")
        JSONObject().put("message", "伙伴状态已更新。").put("member", member)
    }
    // With a code (the link a partner receives) no sign-in is needed; without one, the user's own.
    route("GET", "/api/team-invite") {
        val code = query["code"].orEmpty()
        if (code.isNotEmpty()) {
            val (inviter, member) = store.users.firstNotNullOfOrNull { owner ->
                owner.table("team_members").firstOrNull { it.optString("invite_code") == code }?.let { owner to it }
            } ?: throw Refusal(404, "邀请链接无效或已失效。")
            JSONObject().put("inviter", inviter.name).put("name", member.optString("name")).put("invite_url", inviteUrl(code))
        } else {
            val members = user.table("team_members")
            JSONObject().put("invited", members.size).put("bound", members.count { bound(it) })
                .put("items", JSONArray(members.map { JSONObject().put("name", it.optString("name")).put("invite_url", inviteUrl(it.optString("invite_code"))) }))
        }
    }
    route("GET", "/api/team-report") {
        val members = user.table("team_members")
        val tasks = user.table("team_coaching_records")
        JSONObject().put("total", members.size).put("bound", members.count { bound(it) })
            .put("pending", tasks.count { it.optString("status") == "pending" })
            .put("completed", tasks.count { it.optString("status") == "completed" })
            .put("cancelled", tasks.count { it.optString("status") == "cancelled" })
            .put("reminders_today", user.table("team_reminders").count { it.optString("remind_date") == today() })
    }
    route("GET", "/api/team-member-profile") {
        val member = user.member(queryInt("id"))
        val id = member.getInt("id")
        JSONObject().put("member", JSONObject(member.toString()).put("bound", if (bound(member)) 1 else 0))
            .put("tasks", JSONArray(user.tasksOf(id).reversed()))
            .put("events", JSONArray(user.table("team_events").filter { it.optInt("member_id") == id }.reversed()))
    }
    route("GET", "/api/team-coaching-records") {
        JSONObject().put("items", JSONArray(user.table("team_coaching_records").reversed()))
            .put("members", JSONArray(user.table("team_members").map { JSONObject().put("id", it.getInt("id")).put("name", it.optString("name")) }))
    }
    route("POST", "/api/team-coaching-records") {
        val member = user.find("team_members", body.optInt("member_id")) ?: throw Refusal(422, "请先选择一位伙伴。")
        val action = body.optString("action_type")
        val dueAt = body.optString("due_at").trim()
        if (action !in coachingActions) throw Refusal(422, "请选择带教类型。")
        if (runCatching { LocalDate.parse(dueAt) }.isFailure) throw Refusal(422, "计划完成日期请写成 2025-01-31 这样的格式。")
        val task = user.insert(
            "team_coaching_records",
            JSONObject().put("member_id", member.getInt("id")).put("member_name", member.optString("name"))
                .put("action_type", action).put("action_label", coachingActions[action]).put("due_at", dueAt)
                .put("notes", body.optString("notes").trim()).put("status", "pending").put("result_notes", "").put("created_at", now()),
        )
        user.event(member.getInt("id"), "coaching_scheduled")
        JSONObject().put("message", "带教任务已安排。").put("id", task.getInt("id"))
    }
    route("POST", "/api/team-coaching-records/update") {
        val task = user.find("team_coaching_records", body.optInt("id")) ?: throw Refusal(404, "没有找到这项带教任务。")
        val status = body.optString("status")
        if (status !in setOf("completed", "cancelled")) throw Refusal(422, "请选择完成或取消。")
        if (task.optString("status") != "pending") throw Refusal(409, "这项任务已经处理过了。")
        task.put("status", status).put("result_notes", body.optString("notes").trim()).put("updated_at", now())
        user.event(task.getInt("member_id"), if (status == "completed") "coaching_completed" else "coaching_cancelled")
        JSONObject().put("message", if (status == "completed") "任务已完成，已记入伙伴行为。" else "任务已取消。")
    }
    route("GET", "/api/team-replication-center") {
        val members = user.table("team_members")
        val stages = members.map { user.stage(it) }
        val active = stages.count { it.isNotEmpty() }
        val duplicating = stages.count { it == "duplicating" }
        val queue = user.queue().map { task ->
            JSONObject().put("id", task.getInt("id"))
                .put("title", "${task.optString("member_name")}：${task.optString("action_label")}")
                .put("description", task.optString("notes")).put("due_label", dueLabel(task.optString("due_at")))
                .put("acceptance", acceptances[task.optString("action_type")]).put("label", task.optString("action_label"))
        }
        val status = when {
            members.isEmpty() -> "起步" to "先添加第一层伙伴，把邀请链接发给对方。"
            duplicating > 0 -> "复制" to "已有伙伴开始邀请复制，继续验收第二层的质量。"
            active > 0 -> "行动" to "伙伴已经动起来，安排会议和邀请带教，走向复制。"
            else -> "培养" to "伙伴已加入，先安排学习和借书带教，留下第一条行为证据。"
        }
        fun level(title: String, description: String, count: Int) = JSONObject().put("title", title)
            .put("description", description).put("count", count).put("total", members.size)
        JSONObject().put("status", JSONObject().put("label", "${status.first}阶段").put("description", status.second))
            .put("metrics", JSONObject().put("total", members.size).put("bound", members.count { bound(it) })
                .put("active", active).put("duplicating", duplicating))
            .put("current_task", queue.firstOrNull()?.let { JSONObject().put("title", it.getString("title")) })
            .put("queue", JSONArray(queue))
            .put("levels", JSONArray(listOf(
                level("第一层伙伴", "你直接带的伙伴。", members.size),
                level("已绑定账号", "通过邀请链接开通了账号。", members.count { bound(it) }),
                level("持续行动", "完成过带教任务或已是行动伙伴。", active),
                level("复制节点", "开始邀请复制或被列为重点复制。", duplicating),
            )))
    }
    // One reminder a day for each open task that has come due, the earliest first, up to limit.
    route("POST", "/api/team-replication-center/reminders") {
        val limit = body.optInt("limit", 0)
        if (limit !in 1..50) throw Refusal(422, "提醒数量需在 1 到 50 之间。")
        var created = 0
        var skipped = 0
        user.queue().filter { it.optString("due_at") <= today() }.take(limit).forEach { task ->
            if (user.table("team_reminders").any { it.optInt("task_id") == task.getInt("id") && it.optString("remind_date") == today() }) {
                skipped++
            } else {
                user.insert("team_reminders", JSONObject().put("task_id", task.getInt("id")).put("member_id", task.getInt("member_id"))
                    .put("title", "${task.optString("member_name")}：${task.optString("action_label")}").put("remind_date", today()).put("created_at", now()))
                user.event(task.getInt("member_id"), "replication_reminder")
                created++
            }
        }
        JSONObject().put("message", "已生成 $created 条提醒。").put("result", JSONObject().put("created", created).put("skipped", skipped))
    }
}
