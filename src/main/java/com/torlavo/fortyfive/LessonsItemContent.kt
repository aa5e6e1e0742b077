package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import org.json.JSONArray

internal class LessonsItemContent(
    private val lessons: MutableState<JSONArray>,
    private val lessonLoading: MutableState<Boolean>,
    private val onOpenLessonPractice: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // Puts the lessons card inside a CardBlock and passes the practice callback through
        // unchanged.
        CardBlock {
            LessonsCardContent(
                lessons = lessons,
                lessonLoading = lessonLoading,
                onOpenLessonPractice = onOpenLessonPractice,
            )(this)
        }
    }
}
