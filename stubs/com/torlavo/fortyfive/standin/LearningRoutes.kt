/*
 * STAND-IN paths of the course content. The catalogue (modules and their lessons) is data this
 * stand-in holds; all course content sits behind the course_access entitlement: without it the
 * answer is 403 with required_entitlements ["course_access"].
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

/** The signed-in user, who must hold course_access. */
fun Call.courseUser(): StandInStore.User {
    val user = user
    if ("course_access" !in user.entitlements) {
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
}
