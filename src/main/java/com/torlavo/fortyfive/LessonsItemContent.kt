/*
 * Holds two lazy-list item renderers. One places the lesson card inside a CardBlock. The other
 * draws a single row of a module's lesson list from a MobileLesson and its index.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import org.json.JSONArray

/**
 * Passes the shared lesson state and the open callback through to LessonsCardContent without
 * changing them.
 */
internal class LessonsItemContent(
    private val lessons: MutableState<JSONArray>,
    private val lessonLoading: MutableState<Boolean>,
    private val onOpenLessonPractice: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        CardBlock {
            LessonsCardContent(
                lessons = lessons,
                lessonLoading = lessonLoading,
                onOpenLessonPractice = onOpenLessonPractice,
            )(this)
        }
    }
}

// One row of a module's lesson list (the itemContent of its items call).
internal class MobileLessonRowItem(
    private val items: List<MobileLesson>,
    private val onOpen: (String) -> Unit,
    private val moduleId: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items. An index out of range throws.
        val item = items[index]
        // Reuse the remembered open action unless one of its inputs changed
        val openAction = remember(onOpen, moduleId, item) { LessonOpenAction(onOpen, moduleId, item) }
        // A completed lesson shows "已完成" with a check icon, and any other lesson shows "待学习" with
        // a book icon.
        MobileRow(item.title, if (item.completed) "已完成" else "待学习", if (item.completed) Icons.Filled.CheckCircle else Icons.Filled.Book, openAction)
    }
}
