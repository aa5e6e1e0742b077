/*
 * STAND-IN paths of the 铁板烧 meeting workbench: groups, their members, and the report, action
 * centre and review computed from them. The meeting service is a stand-in too: syncing a group
 * gives it a meeting link on this stand-in's own address and marks it synced; no real meeting is
 * made anywhere.
 */
package com.torlavo.fortyfive.standin

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

private val meetingZone = ZoneId.of("Asia/Shanghai")
private val providers = setOf("tencent", "offline")
private val roles = setOf("member", "host", "guest")
private val attendances = setOf("pending", "present", "late", "leave", "absent")

private fun meetingNow(): String = LocalDateTime.now(meetingZone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

/** yyyy-MM-dd, optionally followed by HH:mm. */
private fun validMeetingTime(value: String): Boolean = runCatching {
    if (value.length == 10) LocalDate.parse(value) else LocalDateTime.parse(value, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
}.isSuccess

private fun Call.field(key: String): String = body.optString(key).trim()

private fun Call.group(id: Int): JSONObject = user.find("teppanyaki_groups", id) ?: throw Refusal(404, "会议小组不存在或已删除。")

private fun Call.member(): JSONObject = user.find("teppanyaki_members", body.optInt("id")) ?: throw Refusal(404, "成员记录不存在或已移除。")

private fun StandInStore.User.membersOf(groupId: Int): List<JSONObject> = table("teppanyaki_members").filter { it.optInt("group_id") == groupId }

private fun Call.membersOf(groupId: Int): List<JSONObject> = user.membersOf(groupId)

private fun memberSummary(members: List<JSONObject>): JSONObject {
    val summary = JSONObject().put("total", members.size)
    attendances.forEach { status -> summary.put(status, members.count { it.optString("attendance_status") == status }) }
    return summary.put("deposit_paid", members.count { it.optInt("deposit_paid") == 1 })
        .put("shared", members.count { it.optString("share_notes").isNotBlank() })
        .put("committed", members.count { it.optString("next_action").isNotBlank() })
}

/** Late and absent members each owe the group's contribution for it, in yuan. */
private fun contributions(group: JSONObject, members: List<JSONObject>): Int =
    members.count { it.optString("attendance_status") == "late" } * group.optInt("contribution_late") +
        members.count { it.optString("attendance_status") == "absent" } * group.optInt("contribution_absent")

private fun Call.groupWithMembers(group: JSONObject): JSONObject {
    val members = membersOf(group.optInt("id"))
    return JSONObject(group.toString()).put("members", JSONArray(members)).put("summary", memberSummary(members))
}

fun StandInServer.meetingRoutes() {
    route("GET", "/api/teppanyaki-groups") {
        JSONObject().put("items", JSONArray(user.table("teppanyaki_groups").reversed().map { groupWithMembers(it) }))
    }

    route("POST", "/api/teppanyaki-groups") {
        val title = field("title")
        val scheduledAt = field("scheduled_at")
        val reminderAt = field("reminder_at")
        val provider = field("meeting_provider")
        val capacity = body.optInt("capacity")
        if (title.isEmpty()) throw Refusal(400, "请填写小组名称。")
        if (!validMeetingTime(scheduledAt)) throw Refusal(400, "请按 2025-01-01 19:30 的格式填写会议时间。")
        if (reminderAt.isNotEmpty() && !validMeetingTime(reminderAt)) throw Refusal(400, "请按 2025-01-01 19:30 的格式填写提醒时间。")
        if (provider !in providers) throw Refusal(400, "请选择腾讯会议或线下。")
        if (capacity !in 7..10) throw Refusal(400, "铁板烧小组按 7～10 人组织。")
        val group = user.insert(
            "teppanyaki_groups",
            JSONObject().put("title", title).put("scheduled_at", scheduledAt).put("reminder_at", reminderAt)
                .put("meeting_provider", provider).put("group_mode", if (provider == "offline") "offline" else "online")
                .put("theme", field("theme")).put("capacity", capacity)
                .put("deposit_amount", body.optInt("deposit_amount", 100))
                .put("contribution_late", body.optInt("contribution_late", 20))
                .put("contribution_absent", body.optInt("contribution_absent", 40))
                .put("notes", field("notes")).put("meeting_url", "").put("sync_status", "pending")
                .put("synced_at", "").put("created_at", meetingNow()),
        )
        groupWithMembers(group).put("message", "铁板烧小组已创建。")
    }

    route("POST", "/api/teppanyaki-groups/sync") {
        val group = group(body.optInt("group_id"))
        if (group.optString("meeting_provider") == "offline") throw Refusal(400, "线下小组不需要同步线上会议。")
        if (group.optString("meeting_url").isBlank()) group.put("meeting_url", "$baseUrl/meetings?user=${user.id}&group=${group.optInt("id")}")
        group.put("sync_status", "synced").put("synced_at", meetingNow())
        groupWithMembers(group).put("message", "腾讯会议已同步，会议链接已生成。")
    }

    // The meeting link a sync hands out: a plain page of the group's title, time and members, opened
    // without the app's token, like the payment page.
    route("GET", "/meetings") {
        val owner = store.users.firstOrNull { it.id == queryInt("user") }
        val group = owner?.find("teppanyaki_groups", queryInt("group")) ?: throw Refusal(404, "会议不存在或已删除。")
        fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        val members = owner.membersOf(group.optInt("id")).joinToString("") { "<li>${html(it.optString("member_name"))}</li>" }
        StandInPage(
            "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\"><title>${html(group.optString("title"))}（测试替身）</title></head><body>" +
                "<h1>${html(group.optString("title"))}</h1><p>会议时间：${html(group.optString("scheduled_at"))}</p>" +
                "<p>这是测试替身的会议页面，不会发起真实会议。</p><h2>成员</h2><ul>$members</ul></body></html>",
        )
    }

    route("GET", "/api/teppanyaki-members") {
        val groupId = queryInt("group_id")
        val members = if (groupId == 0) user.table("teppanyaki_members") else membersOf(group(groupId).optInt("id"))
        val taken = members.map { it.optString("member_name") }.toSet()
        val known = user.table("prospects").map { it.optString("name") } + user.table("team_members").map { it.optString("name") }
        JSONObject().put("items", JSONArray(members)).put("summary", memberSummary(members))
            .put("suggestions", JSONArray(known.filter { it.isNotBlank() && it !in taken }.distinct()))
    }

    route("POST", "/api/teppanyaki-members") {
        val group = group(body.optInt("group_id"))
        val name = field("member_name")
        val role = field("role").ifEmpty { "member" }
        val attendance = field("attendance_status").ifEmpty { "pending" }
        val members = membersOf(group.optInt("id"))
        if (name.isEmpty()) throw Refusal(400, "请填写成员姓名。")
        if (role !in roles) throw Refusal(400, "请选择成员、主持人或嘉宾。")
        if (attendance !in attendances) throw Refusal(400, "请选择签到状态。")
        if (members.any { it.optString("member_name") == name }) throw Refusal(400, "$name 已在这个小组里。")
        if (members.size >= group.optInt("capacity")) throw Refusal(400, "小组已满 ${group.optInt("capacity")} 人。")
        user.insert(
            "teppanyaki_members",
            JSONObject().put("group_id", group.optInt("id")).put("member_name", name).put("role", role)
                .put("attendance_status", attendance).put("deposit_paid", if (body.optInt("deposit_paid") == 1) 1 else 0)
                .put("share_notes", field("share_notes")).put("next_action", field("next_action"))
                .put("created_at", meetingNow()),
        ).let { JSONObject(it.toString()).put("message", "成员已记录。") }
    }

    route("POST", "/api/teppanyaki-members/update") {
        val member = member()
        val attendance = field("attendance_status")
        if (attendance !in attendances) throw Refusal(400, "请选择签到状态。")
        member.put("attendance_status", attendance).put("deposit_paid", if (body.optInt("deposit_paid") == 1) 1 else 0)
            .put("share_notes", field("share_notes")).put("next_action", field("next_action"))
        JSONObject(member.toString()).put("message", "成员记录已更新。")
    }

    route("POST", "/api/teppanyaki-members/remove") {
        val member = member()
        user.table("teppanyaki_members").remove(member)
        JSONObject().put("message", "${member.optString("member_name")} 已移出小组。")
    }

    route("GET", "/api/meeting-report") {
        val groups = user.table("teppanyaki_groups")
        val members = user.table("teppanyaki_members")
        val arrived = members.count { it.optString("attendance_status") in setOf("present", "late") }
        memberSummary(members).put("groups", groups.size)
            .put("synced_groups", groups.count { it.optString("sync_status") == "synced" })
            .put("attendance_rate", if (members.isEmpty()) 0 else arrived * 100 / members.size)
            .put("deposit_yuan", groups.sumOf { group -> membersOf(group.optInt("id")).count { it.optInt("deposit_paid") == 1 } * group.optInt("deposit_amount") })
            .put("contribution_yuan", groups.sumOf { contributions(it, membersOf(it.optInt("id"))) })
    }

    route("GET", "/api/meeting-action-center") {
        val items = mutableListOf<JSONObject>()
        user.table("teppanyaki_groups").forEach { group ->
            val title = group.optString("title")
            val members = membersOf(group.optInt("id"))
            if (group.optString("meeting_provider") != "offline" && group.optString("sync_status") != "synced") {
                items += JSONObject().put("title", "同步线上会议：$title").put("type", "sync").put("group_id", group.optInt("id"))
            }
            if (members.size < 7) {
                items += JSONObject().put("title", "补足小组成员：$title 还差 ${7 - members.size} 人").put("type", "members").put("group_id", group.optInt("id"))
            }
            members.filter { it.optInt("deposit_paid") != 1 }.forEach {
                items += JSONObject().put("title", "收取押金：${it.optString("member_name")}").put("type", "deposit").put("group_id", group.optInt("id"))
            }
            members.filter { it.optString("next_action").isBlank() }.forEach {
                items += JSONObject().put("title", "补记会后承诺：${it.optString("member_name")}").put("type", "commitment").put("group_id", group.optInt("id"))
            }
        }
        JSONObject().put("items", JSONArray(items))
    }

    route("GET", "/api/meeting-review") {
        JSONObject().put(
            "items",
            JSONArray(
                user.table("teppanyaki_groups").reversed().map { group ->
                    val members = membersOf(group.optInt("id"))
                    val summary = memberSummary(members)
                    JSONObject().put("title", group.optString("title")).put("scheduled_at", group.optString("scheduled_at"))
                        .put("arrived", "${summary.optInt("present") + summary.optInt("late")}/${members.size} 人到场")
                        .put("shared", "${summary.optInt("shared")} 人分享")
                        .put("committed", "${summary.optInt("committed")} 人承诺")
                        .put("contribution_yuan", contributions(group, members))
                },
            ),
        )
    }
}
