/*
 * STAND-IN paths of the question-bank exam. The banks and their questions (with the stored
 * answers, which the app never receives) are catalogue data this stand-in holds, behind the
 * course_access entitlement like the other course content. A submit is scored against the stored
 * answers and kept in the user's quiz_results table.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

/** A choice question: options "A. …", "B. …" in order, and the key of the right one. */
private fun choice(id: Int, stem: String, answer: String, vararg options: String) =
    JSONObject().put("id", id).put("type", "choice").put("stem", stem).put("answer", answer)
        .put("options", JSONArray(options.mapIndexed { i, text -> JSONObject().put("key", "${'A' + i}").put("text", text) }))

/** An open question: right when the answer names one of the key words. */
private fun open(id: Int, stem: String, vararg keywords: String) =
    JSONObject().put("id", id).put("type", "open").put("stem", stem).put("answer", keywords.joinToString("、"))
        .put("keywords", JSONArray(keywords.toList()))

private fun bank(id: Int, name: String, description: String, passScore: Int, vararg questions: JSONObject) =
    JSONObject().put("id", id).put("name", name).put("description", description).put("pass_score", passScore)
        .put("questions", JSONArray(questions.toList()))

private fun JSONObject.questions(): List<JSONObject> = getJSONArray("questions").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

/** The answer counts as right: a choice by its key, an open answer by any key word it names. */
private fun JSONObject.accepts(answer: String): Boolean {
    val keywords = optJSONArray("keywords") ?: return answer.equals(getString("answer"), ignoreCase = true)
    return (0 until keywords.length()).any { answer.contains(keywords.getString(it)) }
}

fun StandInServer.examRoutes() {
    store.catalogue["question_banks"] = mutableListOf(
        bank(
            1, "前四章基础测验", "《45秒讲座》前四章的要点，答完生成分数和错题。", 60,
            choice(11, "第一章的开场要讲多久？", "B", "3 分钟", "45 秒", "10 分钟"),
            choice(12, "名单上先列多少位 A 级对象？", "C", "5 位", "10 位", "20 位"),
            choice(13, "借出的书一般多久拿回？", "A", "一周内", "三个月", "不用拿回"),
            choice(14, "每天至少留下几条真实证据？", "A", "一条", "五条", "不需要"),
            open(15, "借书之后，下一步要做什么？", "跟进", "约"),
        ),
        bank(
            2, "行动手册题", "每天一个动作，检查你是否真的做到。", 80,
            choice(21, "今日优先级里一次只选几个动作？", "A", "一个", "三个", "全部"),
            open(22, "行动完成后要留下什么？", "记录", "证据"),
        ),
    )
    route("GET", "/api/quizzes/banks") {
        courseUser()
        JSONObject().put("items", JSONArray(store.catalogue.getValue("question_banks").map { bank ->
            JSONObject().put("id", bank.getInt("id")).put("name", bank.getString("name"))
                .put("description", bank.getString("description")).put("pass_score", bank.getInt("pass_score"))
                .put("question_count", bank.questions().size)
        }))
    }
    route("GET", "/api/quizzes/questions") {
        courseUser()
        val bank = findBank(queryInt("bank_id"))
        // Everything but the stored answer.
        JSONObject().put("items", JSONArray(bank.questions().map { q ->
            JSONObject().put("id", q.getInt("id")).put("type", q.getString("type")).put("stem", q.getString("stem"))
                .put("options", q.optJSONArray("options") ?: JSONArray())
        }))
    }
    route("POST", "/api/quizzes/submit") {
        val user = courseUser()
        val bank = findBank(body.optInt("bank_id"))
        val answers = body.optJSONObject("answers") ?: throw Refusal(422, "请先作答再提交。")
        val questions = bank.questions()
        val mistakes = questions.filterNot { q -> q.accepts(answers.optString(q.getInt("id").toString()).trim()) }.map { q ->
            JSONObject().put("question_id", q.getInt("id")).put("stem", q.getString("stem"))
                .put("answer", answers.optString(q.getInt("id").toString()).trim()).put("correct_answer", q.getString("answer"))
        }
        val correct = questions.size - mistakes.size
        val score = if (questions.isEmpty()) 0 else correct * 100 / questions.size
        val passScore = bank.getInt("pass_score")
        user.insert(
            "quiz_results",
            JSONObject().put("bank_id", bank.getInt("id")).put("bank_name", bank.getString("name")).put("score", score)
                .put("pass_score", passScore).put("passed", score >= passScore).put("correct", correct)
                .put("wrong", mistakes.size).put("total", questions.size).put("mistakes", JSONArray(mistakes))
                .put("created_at", standInTimestamp()),
        )
    }
}

private fun StandInServer.findBank(id: Int): JSONObject =
    store.catalogue.getValue("question_banks").firstOrNull { it.getInt("id") == id } ?: throw Refusal(404, "题库不存在或已移除。")
