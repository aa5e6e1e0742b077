package com.torlavo.fortyfive

import androidx.compose.runtime.Composer
import kotlinx.coroutines.CoroutineScope

/**
 * Captures appendContent's arguments for a deferred (Composer, Int) call. The due date stays a
 * String here; this class neither parses nor checks its format.
 */
class MobileLifeStyleContent29(
    private val items: List<MobileLifeCommitment>,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val type: String,
    private val onTypeChange: (String) -> Unit,
    private val title: String,
    private val onTitleChange: (String) -> Unit,
    private val promise: String,
    private val onPromiseChange: (String) -> Unit,
    private val dueDate: String,
    private val onDueDateChange: (String) -> Unit,
    private val onSubmit: () -> Unit,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val onReload: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Order must match appendContent exactly, since adjacent String and callback arguments can
        // be swapped without a type error.
        appendContent(items, enabled, onClick, type, onTypeChange, title, onTitleChange, promise, onPromiseChange, dueDate, onDueDateChange, onSubmit, scope, client, onReload, changedFlags, defaultFlags, composer, changed)
    }
}
