package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class LessonsItemContent(
    private val items: List<MobileLesson>,
    private val onOpen: (MobileLesson) -> Unit,
    private val moduleId: Int,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Track which arguments changed so the item can be skipped when nothing did
        var dirty = changed
        // When the caller has not reported scope's state, compare it here: 4 means changed, 2
        // unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when scope and index both compare unchanged and the composer allows skipping.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val item = items[index]
            // Each start group must be closed in reverse order by the end calls below.
            composer.startReplaceGroup(-74982506)
            composer.startReplaceGroup(-418056602)
            // Reuse the remembered open action unless one of its inputs changed
            val invalid = composer.changed(onOpen) or composer.changed(moduleId) or composer.changed(item)
            var action = composer.rememberedValue()
            // Empty means nothing has been remembered yet, as on first composition.
            if (invalid || action === Composer.Empty) {
                action = lessonOpenAction(onOpen, moduleId, item)
                composer.updateRememberedValue(action)
            }
            @Suppress("UNCHECKED_CAST")
            val openAction = action as () -> Unit
            composer.endReplaceGroup()
            MobileRow(item.title, if (item.completed) "已完成" else "待学习", if (item.completed) Icons.Filled.CheckCircle else Icons.Filled.Book, openAction, composer, 0, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
