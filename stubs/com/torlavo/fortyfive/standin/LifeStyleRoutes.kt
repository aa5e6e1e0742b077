/*
 * STAND-IN paths of the life-style path (feature home-life-style). The user's life profile, wishes
 * and commitments are stored as sent (tables life_profile, life_wishes, life_commitments); the
 * summary, risk map, freedoms, 90-day progress and next action are computed from them on each read.
 */
package com.torlavo.fortyfive.standin

import java.time.LocalDate
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

private val lifeStages = setOf("study", "work", "business", "family", "retired")
private val commitmentTypes = setOf("health", "career", "finance", "time")
private val lifeStatuses = setOf("open", "completed")
private val profileNumbers = listOf("weekly_available_hours", "monthly_income", "monthly_expenses", "emergency_months")
private val profileScores = listOf("health_score", "career_score", "finance_score", "time_score")
private val profileTexts = listOf("current_focus", "health_goal", "career_goal", "finance_goal", "freedom_goal")

private fun Call.field(key: String): String = body.optString(key).trim()

private fun plainDateOrBlank(value: String) = value.isEmpty() || runCatching { LocalDate.parse(value) }.isSuccess

private fun numberText(value: Double): String = if (value == Math.floor(value)) value.toLong().toString() else String.format(Locale.ROOT, "%.1f", value)

private fun completed(records: List<JSONObject>) = records.count { it.optString("status") == "completed" }

private fun tone(value: Double, good: Double, warn: Double) = when {
    value >= good -> "good"
    value >= warn -> "warn"
    else -> "risk"
}

/** The next step on the life-style path, from what the user has stored so far. */
fun lifeNextAction(user: StandInStore.User): String {
    val wishes = user.tables["life_wishes"].orEmpty()
    val commitments = user.tables["life_commitments"].orEmpty()
    val openCommitment = commitments.firstOrNull { it.optString("status") != "completed" }
    val openWish = wishes.firstOrNull { it.optString("status") != "completed" }
    return when {
        user.tables["life_profile"].isNullOrEmpty() -> "先填写生活档案，看清时间和收支。"
        wishes.isEmpty() -> "写下一个 90 天内想实现的心愿。"
        commitments.isEmpty() -> "为心愿定一个本周能兑现的承诺。"
        openCommitment != null -> "兑现承诺：${openCommitment.optString("title")}" +
            openCommitment.optString("due_date").takeIf { it.isNotEmpty() }?.let { "（$it 前）" }.orEmpty()
        openWish != null -> "推进心愿：${openWish.optString("title")}"
        else -> "复盘这 90 天的成果，写下新的心愿。"
    }
}

private fun card(label: String, value: String, tone: String) = JSONObject().put("label", label).put("value", value).put("tone", tone)

fun lifeStyleSnapshot(user: StandInStore.User): JSONObject {
    val profile = user.tables["life_profile"]?.firstOrNull()
    val wishes = user.tables["life_wishes"].orEmpty()
    val commitments = user.tables["life_commitments"].orEmpty()
    val wishesDone = completed(wishes)
    val commitmentsDone = completed(commitments)
    // Five steps of the path, a fifth of the progress each.
    val steps = listOf(profile != null, wishes.isNotEmpty(), commitments.isNotEmpty(), commitmentsDone > 0, wishesDone > 0)
    val summary = JSONArray()
    val risks = JSONArray()
    val freedoms = JSONArray()
    if (profile != null) {
        val income = profile.optDouble("monthly_income", 0.0)
        val expenses = profile.optDouble("monthly_expenses", 0.0)
        val months = profile.optDouble("emergency_months", 0.0)
        val hours = profile.optDouble("weekly_available_hours", 0.0)
        val balance = income - expenses
        summary.put(card("每月结余", "${numberText(balance)} 元", tone(balance, 1.0, 0.0)))
        summary.put(card("应急储备", "${numberText(months)} 个月", tone(months, 6.0, 3.0)))
        listOf(
            Triple("健康", "health_score", "health_goal"),
            Triple("事业", "career_score", "career_goal"),
            Triple("财务", "finance_score", "finance_goal"),
            Triple("时间", "time_score", "freedom_goal"),
        ).forEach { (title, scoreKey, goalKey) ->
            val rating = profile.optInt(scoreKey)
            // The profile rates each area 1 to 5; the risk is the room left below 5.
            val risk = if (rating == 0) 0 else 5 - rating
            val label = when {
                rating == 0 -> "未自评"
                risk >= 3 -> "高风险"
                risk == 2 -> "需关注"
                else -> "稳定"
            }
            val goal = profile.optString(goalKey).ifEmpty { "还没有写目标" }
            risks.put(JSONObject().put("title", title).put("score", risk).put("score_label", label).put("goal", goal)
                .put("note", if (rating == 0) "给这一方面打个分" else "自评 $rating 分"))
        }
        val saved = if (income > 0) balance * 100 / income else 0.0
        freedoms.put(JSONObject().put("title", "时间自由").put("value", "每周 ${numberText(hours)} 小时")
            .put("detail", "每周能投入学习和行动的时间").put("tone", tone(hours, 10.0, 5.0)))
        freedoms.put(JSONObject().put("title", "财务自由").put("value", "结余 ${numberText(Math.round(saved).toDouble())}%")
            .put("detail", "收入里留下来的比例").put("tone", tone(saved, 30.0, 10.0)))
        val freedomGoal = profile.optString("freedom_goal")
        freedoms.put(JSONObject().put("title", "想要的自由").put("value", freedomGoal.ifEmpty { "未写下" })
            .put("detail", profile.optString("current_focus").ifEmpty { "写下当前重点" }.let { "当前重点：$it" })
            .put("tone", if (freedomGoal.isEmpty()) "warn" else "good"))
    } else {
        summary.put(card("每月结余", "待填写", "")).put(card("应急储备", "待填写", ""))
    }
    summary.put(card("心愿", "实现 $wishesDone/${wishes.size}", if (wishesDone > 0) "good" else ""))
    summary.put(card("承诺", "兑现 $commitmentsDone/${commitments.size}", if (commitmentsDone > 0) "good" else ""))
    val phases = JSONArray()
        .put(phase("ai", "看清现况", "第 1～30 天", profile != null && wishes.isNotEmpty(), "保存生活档案，写下一个心愿。", "问AI唐教练"))
        .put(phase("learn", "兑现承诺", "第 31～60 天", commitmentsDone > 0, "为心愿定下承诺，并兑现至少一个。", "学习路线"))
        .put(phase("evidence", "实现心愿", "第 61～90 天", wishesDone > 0, "实现至少一个心愿，在证据账本里留下闭环。", "查看证据"))
    val evidence = JSONArray()
    if (profile != null) evidence.put("已保存生活档案")
    wishes.filter { it.optString("status") == "completed" }.forEach { evidence.put("心愿已实现：${it.optString("title")}") }
    commitments.filter { it.optString("status") == "completed" }.forEach { evidence.put("承诺已兑现：${it.optString("title")}") }
    return JSONObject()
        .put("profile", profile ?: JSONObject.NULL)
        .put("summary_cards", summary)
        .put("risk_map", risks)
        .put("freedoms", freedoms)
        .put("ninety_day", JSONObject().put("progress", steps.count { it } * 100 / steps.size).put("phases", phases).put("evidence", evidence))
        .put("wishes", JSONArray(wishes))
        .put("commitments", JSONArray(commitments))
        .put("next_action", lifeNextAction(user))
}

private fun phase(key: String, label: String, days: String, done: Boolean, detail: String, action: String) =
    JSONObject().put("key", key).put("label", label).put("days", days).put("done", done).put("detail", detail).put("action", action)

/**
 * Creates a wish or commitment, or (with an id) rewrites the stored one, e.g. to mark it completed.
 * check refuses what the record may not hold.
 */
private fun Call.saveLifeRecord(table: String, missing: String, fields: Map<String, String>, check: () -> Unit): JSONObject {
    val id = body.optInt("id")
    val record = if (id > 0) user.find(table, id) ?: throw Refusal(404, "记录不存在或已删除。") else null
    val status = field("status").ifEmpty { record?.optString("status") ?: "open" }
    when {
        field("title").isEmpty() -> throw Refusal(422, missing)
        status !in lifeStatuses -> throw Refusal(422, "请选择有效的状态。")
    }
    check()
    val saved = record ?: user.insert(table, JSONObject().put("created_at", today()))
    fields.forEach { (key, value) -> saved.put(key, value) }
    if (status == "completed" && saved.optString("status") != "completed") saved.put("completed_at", today())
    saved.put("status", status)
    return JSONObject(saved.toString()).put("message", if (record == null) "已添加。" else "已更新。")
}

fun StandInServer.lifeStyleRoutes() {
    route("GET", "/api/life-style") {
        lifeStyleSnapshot(user)
    }
    route("POST", "/api/life-style/profile") {
        if (field("life_stage") !in lifeStages) throw Refusal(422, "请选择生活阶段。")
        val profile = JSONObject().put("life_stage", field("life_stage"))
        profileNumbers.forEach { key ->
            val number = field(key).ifEmpty { "0" }.toDoubleOrNull()
            if (number == null || number < 0 || number.isInfinite()) {
                throw Refusal(422, "时间、收入、支出和应急月数请填写不小于 0 的数字。")
            }
            profile.put(key, number)
        }
        profileScores.forEach { key ->
            val score = body.optInt(key, -1)
            if (score !in 0..5) throw Refusal(422, "自评请在 0 到 5 分之间。")
            profile.put(key, score)
        }
        profileTexts.forEach { profile.put(it, field(it)) }
        user.table("life_profile").apply { clear(); add(profile) }
        JSONObject(profile.toString()).put("message", "生活档案已保存。")
    }
    route("POST", "/api/life-style/wishes") {
        saveLifeRecord("life_wishes", "请写下心愿。", mapOf("title" to field("title"), "why" to field("why"), "target_date" to field("target_date"))) {
            if (!plainDateOrBlank(field("target_date"))) throw Refusal(422, "日期请按 2025-01-31 的格式填写。")
        }
    }
    route("POST", "/api/life-style/commitments") {
        val fields = mapOf(
            "commitment_type" to field("commitment_type"),
            "title" to field("title"),
            "promise" to field("promise"),
            "due_date" to field("due_date"),
        )
        saveLifeRecord("life_commitments", "请写下承诺的事。", fields) {
            if (field("commitment_type") !in commitmentTypes) throw Refusal(422, "请选择承诺类型。")
            if (!plainDateOrBlank(field("due_date"))) throw Refusal(422, "日期请按 2025-01-31 的格式填写。")
        }
    }
}
