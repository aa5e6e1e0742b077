/*
 * Renders the lesson list card: a header badge of completed over total lessons, then a spinner
 * while loading, an empty notice, or one CourseLessonCard per lesson. Each lesson card is handed
 * onOpenLessonPractice unchanged, so its Int argument comes from CourseLessonCard.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import org.json.JSONArray

internal class LessonsCardContent(
    private val lessons: MutableState<JSONArray>,
    private val lessonLoading: MutableState<Boolean>,
    private val onOpenLessonPractice: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(cardBlock: ColumnScope) {
        // Badge shows completed lessons out of all lessons
        VisualCardHeader("课节学习", "每一节只看重点、做记录、进入下一步。", Icons.Filled.Book, navAccent(Screen.Work), "${lessons.value.countObjects { it.optString("progress_status") == "completed" }} / ${lessons.value.length()}")
        // Loading wins over the other states. Lessons already in the array stay hidden until the
        // flag clears.
        if (lessonLoading.value) {
            CircularProgressIndicator(color = brandRed)
        } else if (lessons.value.length() == 0) {
            EmptyVisualState("这个模块还没有课节。")
        } else {
            // Every lesson is composed eagerly inside the card, not lazily. A module with 30
            // lessons therefore composes 30 cards at once.
            lessons.value.toObjectList().forEach { lesson ->
                CourseLessonCard(lesson, onOpenLessonPractice)
            }
        }
    }
}
