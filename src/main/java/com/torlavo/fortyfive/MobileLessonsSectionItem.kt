/*
 * Emits the lessons section header as a list item, building a new reload action from the callback
 * on each composition.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileLessonsSectionItem(
    private val reload: () -> Unit
) : ItemContent {
    @Composable
    override fun invoke(item: LazyItemScope) {
        MobileSection("章节", MobileLessonsReloadAction(reload))
    }
}
