package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Progress shown as completed lessons out of all lessons.
internal class MobileLessonsProgressItem(
    private val lessons: List<MobileLesson>
) : ItemContent {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Three completed out of eight lessons passes 3 and 8; an empty list passes 0 and 0.
        MobileProgress("学习进度", lessons.count(MobileLesson::completed), lessons.size)
    }
}
