/*
 * STAND-IN paths of the course content. The catalogue (modules and their lessons) is data this
 * stand-in holds; all course content sits behind the course_access entitlement: without it the
 * answer is 403 with required_entitlements ["course_access"]. A user's progress is stored in
 * their lesson_progress table (one record per completed lesson, status "completed") and their
 * practice records in lesson_practice; the path map and the learning records (control tower) are
 * computed from these and from the exam results in quiz_results (ExamRoutes.kt).
 */
package com.torlavo.fortyfive.standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/** The signed-in user, who must hold course_access. */
fun Call.courseUser(): StandInStore.User {
    val user = user
    if ("course_access" !in user.grantedEntitlements()) {
        throw Refusal(403, "当前账号尚未开通课程权益。", listOf("course_access"))
    }
    return user
}

private fun lesson(id: Int, title: String, content: String, vararg keyPoints: String) =
    JSONObject().put("id", id).put("title", title).put("content", content).put("key_points", JSONArray(keyPoints.toList()))

private fun module(id: Int, title: String, category: String, description: String, vararg lessons: JSONObject) =
    JSONObject().put("id", id).put("title", title).put("category", category).put("description", description)
        .put("lessons", JSONArray(lessons.toList()))

fun StandInServer.learningRoutes() {
    store.catalogue["modules"] = mutableListOf(
        module(
            1, "45秒讲座 前四章", "foundation", "建立共同语言，完成前四章学习。",
            lesson(101, "第一章 拥有你的人生", "用 45 秒讲清楚你为什么开始。", "一句话开场", "讲自己的故事"),
            lesson(102, "第二章 选择对的人", "从名单里找出愿意学习的人。", "列出 20 位名单", "先交朋友"),
            lesson(103, "第三章 借书的力量", "让书替你说话，约好归还时间。", "借书并约定跟进", "一周内拿回"),
            lesson(104, "第四章 每天一个动作", "每天只追一条真实证据。", "当天完成", "留下记录"),
        ),
        module(
            2, "团队复制", "team", "把有兴趣的人带进团队深耕。",
            lesson(201, "第一层伙伴", "先带好第一层，再谈复制。", "每周复盘", "一起行动"),
            lesson(202, "邀请复制", "让伙伴也能借书和开会。", "示范一次", "陪伴一次"),
        ),
        module(
            3, "铁板烧会议", "meeting", "7～10 人小组的会前、会中与会后。",
            lesson(301, "会前同步", "确认时间、押金规则和分享顺序。", "提前提醒", "确认出席"),
            lesson(302, "会后承诺", "每人说出下周一个行动。", "写下承诺", "下次复盘"),
        ),
    )
    route("GET", "/api/modules") {
        courseUser()
        val items = JSONArray()
        store.catalogue.getValue("modules").forEach { module ->
            items.put(JSONObject().put("id", module.getInt("id")).put("title", module.getString("title"))
                .put("category", module.getString("category")).put("description", module.getString("description")))
        }
        JSONObject().put("items", items)
    }
    route("GET", "/api/lessons") {
        val user = courseUser()
        val module = findModule(queryInt("module_id")) ?: throw Refusal(404, "课程模块不存在。")
        val items = JSONArray()
        module.getJSONArray("lessons").toObjects().forEach { items.put(lessonJson(user, module, it)) }
        JSONObject().put("module", JSONObject().put("id", module.getInt("id")).put("title", module.getString("title")))
            .put("items", items)
    }
    route("GET", "/api/lessons/detail") {
        val user = courseUser()
        val (module, lesson) = findLesson(queryInt("id"), queryInt("module_id"))
        lessonJson(user, module, lesson)
    }
    route("POST", "/api/lessons/complete") {
        val user = courseUser()
        val (module, lesson) = findLesson(body.optInt("lesson_id"), 0)
        val note = body.optString("note").trim()
        when {
            note.isEmpty() -> throw Refusal(422, "请写下这一节的学习心得。")
            note.length > 500 -> throw Refusal(422, "学习心得不能超过 500 字。")
        }
        val record = user.table("lesson_progress").firstOrNull { it.optInt("lesson_id") == lesson.getInt("id") }
            ?: user.insert("lesson_progress", JSONObject().put("lesson_id", lesson.getInt("id")).put("module_id", module.getInt("id")))
        record.put("status", "completed").put("note", note).put("completed_at", standInTimestamp())
    }
    route("GET", "/api/lesson-practice") {
        val user = courseUser()
        val (module, lesson) = findLesson(queryInt("lesson_id"), 0)
        val steps = lesson.getJSONArray("key_points")
        val records = user.table("lesson_practice").filter { it.optInt("lesson_id") == lesson.getInt("id") }
        JSONObject().put("title", lesson.getString("title")).put("module_title", module.getString("title"))
            .put("practice_steps", steps)
            .put("completion_criteria", "做完 ${steps.length()} 个步骤，并记下对方的真实回应。")
            .put("evidence_prompt", "写清做了什么、对谁做、结果如何，下次复盘时就有证据。")
            .put("recent_records", JSONArray(records.reversed().take(10)))
    }
    route("POST", "/api/lesson-practice") {
        val user = courseUser()
        val (module, lesson) = findLesson(body.optInt("lesson_id"), 0)
        val key = body.optString("request_key").trim()
        // A save sent again with the same request key is stored once.
        user.table("lesson_practice").firstOrNull { key.isNotEmpty() && it.optString("request_key") == key }?.let { return@route it }
        val action = body.optString("action_text").trim()
        val reminder = body.optString("reminder_at").trim()
        when {
            action.isEmpty() -> throw Refusal(422, "请写下这次的实际行动。")
            body.optString("status") !in practiceStatuses -> throw Refusal(422, "请选择练习状态。")
            reminder.isNotEmpty() && !isPlainDate(reminder) -> throw Refusal(422, "提醒日期请按 2025-01-31 的格式填写。")
        }
        val record = JSONObject().put("lesson_id", lesson.getInt("id")).put("module_id", module.getInt("id"))
            .put("action_text", action).put("result_text", body.optString("result_text").trim())
            .put("next_step", body.optString("next_step").trim()).put("status", body.optString("status"))
            .put("reminder_at", reminder).put("practice_steps", body.optJSONArray("practice_steps") ?: JSONArray())
            .put("request_key", key).put("created_at", standInTimestamp())
        user.insert("lesson_practice", record)
    }
    route("GET", "/api/learning-path-map") {
        val user = courseUser()
        val done = completedLessonIds(user)
        val items = JSONArray()
        var total = 0
        store.catalogue.getValue("modules").forEach { module ->
            val lessons = module.getJSONArray("lessons").toObjects()
            total += lessons.size
            items.put(JSONObject().put("id", module.getInt("id")).put("title", module.getString("title"))
                .put("category", module.getString("category")).put("description", module.getString("description"))
                .put("lesson_count", lessons.size).put("completed_count", lessons.count { it.getInt("id") in done })
                .put("next_lesson", lessons.firstOrNull { it.getInt("id") !in done }?.getString("title") ?: ""))
        }
        JSONObject().put("completed_lessons", done.size).put("total_lessons", total).put("items", items)
    }
    // The user's own records: lessons done per module, practice records and exam results.
    route("GET", "/api/learning-control-tower") {
        val done = completedLessonIds(user)
        val practice = user.table("lesson_practice")
        val exams = user.table("quiz_results")
        val modules = JSONArray()
        store.catalogue.getValue("modules").forEach { module ->
            val lessons = module.getJSONArray("lessons").toObjects()
            modules.put(JSONObject().put("title", module.getString("title"))
                .put("progress", "已学 ${lessons.count { it.getInt("id") in done }}/${lessons.size} 节")
                .put("practice", "练习 ${practice.count { it.optInt("module_id") == module.getInt("id") }} 次"))
        }
        val results = JSONArray()
        exams.reversed().take(10).forEach {
            results.put(JSONObject().put("bank_name", it.optString("bank_name")).put("score", "${it.optInt("score")} 分")
                .put("passed", if (it.optBoolean("passed")) "已通过" else "未通过").put("created_at", it.optString("created_at")))
        }
        JSONObject().put("completed_lessons", done.size).put("practice_records", practice.size)
            .put("exams_taken", exams.size).put("exams_passed", exams.count { it.optBoolean("passed") })
            .put("modules", modules).put("exam_results", results)
    }
}

private fun completedLessonIds(user: StandInStore.User): Set<Int> =
    user.table("lesson_progress").filter { it.optString("status") == "completed" }.map { it.optInt("lesson_id") }.toSet()

private val practiceStatuses = setOf("done", "partial", "planned")

private fun JSONArray.toObjects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

private fun StandInServer.findModule(id: Int): JSONObject? =
    store.catalogue.getValue("modules").firstOrNull { it.getInt("id") == id }

/** The lesson and its module; with moduleId > 0 the lesson must be in that module. */
private fun StandInServer.findLesson(id: Int, moduleId: Int): Pair<JSONObject, JSONObject> {
    store.catalogue.getValue("modules").forEach { module ->
        module.getJSONArray("lessons").toObjects().firstOrNull { it.getInt("id") == id }?.let { lesson ->
            if (moduleId <= 0 || module.getInt("id") == moduleId) return module to lesson
        }
    }
    throw Refusal(404, "课节不存在或已移除。")
}

/** A lesson as the app reads it: key points as lines, and this user's progress and note. */
private fun lessonJson(user: StandInStore.User, module: JSONObject, lesson: JSONObject): JSONObject {
    val progress = user.table("lesson_progress").firstOrNull { it.optInt("lesson_id") == lesson.getInt("id") }
    val points = lesson.getJSONArray("key_points")
    return JSONObject().put("id", lesson.getInt("id")).put("module_id", module.getInt("id"))
        .put("module_title", module.getString("title")).put("title", lesson.getString("title"))
        .put("content", lesson.getString("content"))
        .put("key_points", (0 until points.length()).joinToString("\n") { points.getString(it) })
        .put("progress_status", progress?.optString("status") ?: "not_started")
        .put("note", progress?.optString("note").orEmpty())
}

internal fun standInTimestamp(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date())

private fun isPlainDate(value: String): Boolean = runCatching {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    format.format(format.parse(value)!!) == value
}.getOrDefault(false)
