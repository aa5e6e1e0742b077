package com.torlavo.fortyfive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import org.json.JSONArray
import org.json.JSONObject

/**
 * How many of the array's objects match predicate; entries that aren't objects are skipped.
 */
fun JSONArray.countObjects(predicate: (JSONObject) -> Boolean): Int = toObjectList().count(predicate)

/**
 * One lesson of the course map: its title, whether it is done (progress_status "completed"), and
 * a tap that opens its practice record.
 */
@Composable
fun CourseLessonCard(lesson: JSONObject, onOpenLessonPractice: (Int) -> Unit) {
    val done = lesson.optString("progress_status") == "completed"
    MobileRow(
        readableText(lesson.optString("title"), "未命名课节"),
        if (done) "已完成 · 记录练习" else "待学习 · 记录练习",
        if (done) Icons.Filled.CheckCircle else Icons.Filled.Book,
    ) { onOpenLessonPractice(lesson.optInt("id")) }
}
