package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class MobileLessonsSectionItem(
    private val reload: () -> Unit
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Section header titled 章节 that carries the reload button.
        MobileSection("章节", MobileLessonsReloadAction(reload))
    }
}
