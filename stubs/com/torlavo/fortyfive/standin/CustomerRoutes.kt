/*
 * STAND-IN paths of the customers (prospects) and their book loans, from the user's stored tables.
 */
package com.torlavo.fortyfive.standin

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

private val zone = ZoneId.of("Asia/Shanghai")
private val stages = setOf("new", "contacted", "reading", "interested", "meeting", "joined", "paused")
private val activityTypes = setOf("contact", "wechat", "phone", "visit", "book", "meeting", "note")
private val followupStatuses = setOf("borrowed", "interested", "not_interested", "converted")
private val commitments = setOf("unknown", "5-10", "10+", "no")

private fun now(): String = LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

private fun validDate(value: String): Boolean = runCatching { LocalDate.parse(value).toString() == value }.getOrDefault(false)

private fun Call.text(key: String): String = body.optString(key).trim()

/**
 * Runs a write once per request_key (per user and path): the same key again answers the first
 * result and stores nothing. A request without a key always runs.
 */
private fun Call.once(write: () -> JSONObject): JSONObject {
    val key = text("request_key")
    if (key.isBlank()) return write()
    val seen = user.table("request_keys")
    seen.firstOrNull { it.optString("key") == key && it.optString("path") == path }?.let { return it.getJSONObject("data") }
    return write().also { seen += JSONObject().put("key", key).put("path", path).put("data", it) }
}

private fun Call.prospect(id: Int): JSONObject = user.find("prospects", id) ?: throw Refusal(404, "客户不存在或已删除。")

private fun Call.borrowRecord(): JSONObject =
    user.find("borrow_records", body.optInt("id")) ?: throw Refusal(404, "借阅记录不存在或已删除。")

/** A stored loan with its reminder worked out for today. */
private fun withReminder(record: JSONObject): JSONObject {
    val due = record.optString("due_at")
    val reminder = when {
        record.optString("status") == "returned" || due.isBlank() -> ""
        due < today() -> "overdue"
        due <= LocalDate.now(zone).plusDays(3).toString() -> "due_soon"
        else -> ""
    }
    return JSONObject(record.toString()).put("reminder_status", reminder)
}

fun StandInServer.customerRoutes() {
    route("GET", "/api/prospects") {
        val prospects = user.table("prospects")
        JSONObject().put("items", JSONArray(prospects)).put(
            "counts",
            JSONObject().put("total", prospects.size)
                .put("due", prospects.count { it.optString("next_followup_at").let { d -> d.isNotBlank() && d.take(10) <= today() } })
                .put("reading", prospects.count { it.optString("stage") == "reading" })
                .put("meeting", prospects.count { it.optString("stage") == "meeting" }),
        )
    }

    route("POST", "/api/prospects") {
        once {
            val name = text("name")
            val phone = text("phone")
            if (name.isEmpty()) throw Refusal(400, "请填写客户姓名。")
            if (phone.isNotEmpty() && !Regex("^1[3-9][0-9]{9}$").matches(phone)) throw Refusal(400, "请输入正确的 11 位手机号。")
            val score = body.optInt("score", 60)
            if (score !in 0..100) throw Refusal(400, "意向分应在 0 到 100 之间。")
            user.insert(
                "prospects",
                JSONObject().put("name", name).put("phone", phone).put("relationship", text("relationship"))
                    .put("stage", "new").put("score", score).put("influence_level", 0).put("commitment_level", 0)
                    .put("next_followup_at", "").put("notes", text("notes")),
            ).let { JSONObject(it.toString()).put("message", "客户已添加。") }
        }
    }

    route("POST", "/api/prospects/update") {
        once {
            val prospect = prospect(body.optInt("id"))
            val stage = text("stage")
            val next = text("next_followup_at")
            val score = body.optInt("score", -1)
            val influence = body.optInt("influence_level", -1)
            val commitment = body.optInt("commitment_level", -1)
            when {
                stage !in stages -> throw Refusal(400, "请选择有效的客户阶段。")
                score !in 0..100 -> throw Refusal(400, "意向分应在 0 到 100 之间。")
                influence !in 0..5 || commitment !in 0..5 -> throw Refusal(400, "影响力和投入意愿应在 0 到 5 之间。")
                next.isNotEmpty() && !validDate(next) -> throw Refusal(400, "请选择有效的跟进日期。")
            }
            prospect.put("relationship", text("relationship")).put("stage", stage).put("score", score)
                .put("influence_level", influence).put("commitment_level", commitment)
                .put("next_followup_at", next).put("notes", text("notes"))
            user.insert("prospect_updates", JSONObject().put("prospect_id", prospect.getInt("id")).put("stage", stage).put("score", score).put("created_at", now()))
            JSONObject(prospect.toString()).put("message", "客户资料已保存。")
        }
    }

    route("POST", "/api/prospect-activities") {
        once {
            val prospect = prospect(body.optInt("prospect_id"))
            val type = text("activity_type")
            val next = text("next_followup_at")
            when {
                type !in activityTypes -> throw Refusal(400, "请选择联系方式。")
                text("outcome").isEmpty() -> throw Refusal(400, "请填写本次联系结果。")
                next.isNotEmpty() && !validDate(next) -> throw Refusal(400, "请选择有效的跟进日期。")
            }
            val activity = user.insert(
                "prospect_activities",
                JSONObject().put("prospect_id", prospect.getInt("id")).put("activity_type", type)
                    .put("outcome", text("outcome")).put("next_followup_at", next).put("created_at", now()),
            )
            if (next.isNotEmpty()) prospect.put("next_followup_at", next)
            JSONObject(activity.toString()).put("message", "联系记录已保存。")
        }
    }

    route("GET", "/api/borrow-records") {
        val records = user.table("borrow_records").reversed().map(::withReminder)
        val out = records.filter { it.optString("status") != "returned" }
        JSONObject()
            .put("items", JSONArray(records))
            .put(
                "summary",
                JSONObject()
                    .put("borrowed", out.size)
                    .put("followup_due", out.count { it.optString("next_followup_at").let { d -> d.isNotBlank() && d <= today() } })
                    .put("overdue", out.count { it.optString("reminder_status") == "overdue" })
                    .put("returned", records.size - out.size),
            )
    }

    route("POST", "/api/borrow-records") {
        once {
            val prospectId = body.optInt("prospect_id", 0)
            val name = text("prospect_name")
            val book = text("book_title")
            val borrowedAt = text("borrowed_at").ifEmpty { today() }
            val due = text("due_at")
            val next = text("next_followup_at")
            val commitment = text("commitment_hours").ifEmpty { "unknown" }
            when {
                name.isEmpty() -> throw Refusal(400, "请从客户名单选择借阅人。")
                prospectId > 0 && user.find("prospects", prospectId) == null -> throw Refusal(404, "借阅人不在客户名单中。")
                book.isEmpty() -> throw Refusal(400, "请选择借出的书籍。")
                !validDate(borrowedAt) || !validDate(due) || (next.isNotEmpty() && !validDate(next)) -> throw Refusal(400, "请选择有效的日期。")
                borrowedAt > today() -> throw Refusal(400, "借出日期不能晚于今天。")
                due < borrowedAt -> throw Refusal(400, "应还日期不能早于借出日期。")
                next.isNotEmpty() && next < borrowedAt -> throw Refusal(400, "跟进日期不能早于借出日期。")
                commitment !in commitments -> throw Refusal(400, "请选择有效的学习约定。")
                text("notes").length > 5_000 -> throw Refusal(400, "备注不能超过 5000 字。")
            }
            val record = user.insert(
                "borrow_records",
                JSONObject().put("prospect_id", prospectId).put("prospect_name", name).put("book_title", book)
                    .put("status", "borrowed").put("borrowed_at", borrowedAt).put("due_at", due)
                    .put("next_followup_at", next).put("returned_at", "").put("last_followed_at", "")
                    .put("followup_count", 0).put("commitment_hours", commitment).put("notes", text("notes")),
            )
            withReminder(record).put("message", "借书已登记。")
        }
    }

    route("POST", "/api/borrow-records/followup") {
        once {
            val record = borrowRecord()
            val status = text("status")
            val next = text("next_followup_at")
            when {
                record.optString("status") == "returned" -> throw Refusal(400, "这本书已归还，无需继续跟进。")
                status !in followupStatuses -> throw Refusal(400, "请选择阅读意向。")
                !validDate(next) || next < record.optString("borrowed_at") -> throw Refusal(400, "请选择不早于借出日期的跟进日期。")
                text("notes").isEmpty() -> throw Refusal(400, "请填写本次沟通结果。")
                text("notes").length > 5_000 -> throw Refusal(400, "跟进记录不能超过 5000 字。")
            }
            user.insert(
                "borrow_followups",
                JSONObject().put("record_id", record.getInt("id")).put("status", status)
                    .put("next_followup_at", next).put("notes", text("notes")).put("created_at", now()),
            )
            record.put("status", status).put("next_followup_at", next).put("last_followed_at", now())
                .put("followup_count", record.optInt("followup_count") + 1)
            withReminder(record).put("message", "跟进已记录。")
        }
    }

    route("POST", "/api/borrow-records/return") {
        once {
            val record = borrowRecord()
            val date = text("returned_at")
            when {
                record.optString("status") == "returned" -> throw Refusal(400, "这本书已归还，无需重复提交。")
                !validDate(date) -> throw Refusal(400, "请选择有效的归还日期。")
                date < record.optString("borrowed_at") || date > today() -> throw Refusal(400, "归还日期应在借出日期与今天之间。")
                text("notes").length > 5_000 -> throw Refusal(400, "归还备注不能超过 5000 字。")
            }
            record.put("status", "returned").put("returned_at", date).put("return_notes", text("notes"))
            withReminder(record).put("message", "已确认归还。")
        }
    }

    crmRoutes()
}

private val stageLabels = mapOf(
    "new" to "新名单", "contacted" to "已联系", "reading" to "阅读中", "interested" to "有兴趣",
    "meeting" to "会议培养", "joined" to "已加入学习", "paused" to "暂缓推进",
)
private val activityLabels = mapOf(
    "contact" to "当面沟通", "wechat" to "微信联系", "phone" to "电话联系", "visit" to "拜访",
    "book" to "借书跟进", "meeting" to "会议邀请", "note" to "补充记录",
)

private fun event(type: String, title: String, notes: String, time: String): JSONObject =
    JSONObject().put("type", type).put("title", title).put("notes", notes).put("time", time)

/**
 * The CRM board's profile (the prospect and its timeline, newest first, from the stored contacts,
 * profile updates and loans) and the two read-only views the Customers tab lists.
 */
private fun StandInServer.crmRoutes() {
    route("GET", "/api/prospect-profile") {
        val prospect = prospect(queryInt("id"))
        val id = prospect.getInt("id")
        val events = mutableListOf<JSONObject>()
        user.table("prospect_activities").filter { it.optInt("prospect_id") == id }.forEach {
            events += event("activity", activityLabels[it.optString("activity_type")] ?: "联系记录", it.optString("outcome"), it.optString("created_at"))
        }
        user.table("prospect_updates").filter { it.optInt("prospect_id") == id }.forEach {
            events += event("update", "更新客户资料", "阶段：${stageLabels[it.optString("stage")]} · 推进评分 ${it.optInt("score")} 分", it.optString("created_at"))
        }
        user.table("borrow_records").filter { it.optInt("prospect_id") == id }.forEach { record ->
            val book = "《${record.optString("book_title")}》"
            events += event("borrow", "借出$book", "应还：${record.optString("due_at")}", record.optString("borrowed_at"))
            user.table("borrow_followups").filter { it.optInt("record_id") == record.getInt("id") }.forEach {
                events += event("borrow_followup", "跟进借书$book", it.optString("notes"), it.optString("created_at"))
            }
            if (record.optString("status") == "returned") {
                events += event("return", "归还$book", record.optString("return_notes"), record.optString("returned_at"))
            }
        }
        JSONObject().put("prospect", prospect).put("timeline", JSONArray(events.sortedByDescending { it.optString("time") }))
    }

    route("GET", "/api/borrow-action-center") {
        val open = user.table("borrow_records").filter { it.optString("status") != "returned" }.map(::withReminder)
        val items = open.mapNotNull { record ->
            val next = record.optString("next_followup_at")
            val label = when {
                record.optString("reminder_status") == "overdue" -> "已逾期，先确认归还"
                next.isNotBlank() && next <= today() -> "今天跟进"
                record.optString("reminder_status") == "due_soon" -> "即将到期"
                else -> return@mapNotNull null
            }
            JSONObject().put("title", "${record.optString("prospect_name")}《${record.optString("book_title")}》")
                .put("label", label).put("due_at", record.optString("due_at")).put("record_id", record.getInt("id"))
        }
        JSONObject().put("items", JSONArray(items)).put("open", open.size)
    }

    route("GET", "/api/user-behavior-profile") {
        val prospects = user.table("prospects")
        val activities = user.table("prospect_activities")
        val loans = user.table("borrow_records")
        JSONObject()
            .put("stages", JSONObject().apply { stageLabels.forEach { (key, label) -> put(label, prospects.count { it.optString("stage") == key }) } })
            .put("contacts", activities.size)
            .put("last_contact_at", activities.maxOfOrNull { it.optString("created_at") } ?: "")
            .put("books_lent", loans.size)
            .put("books_returned", loans.count { it.optString("status") == "returned" })
            .put("followups", user.table("borrow_followups").size)
    }
}
