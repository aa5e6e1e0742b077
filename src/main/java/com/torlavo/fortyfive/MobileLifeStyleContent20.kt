package com.torlavo.fortyfive

import androidx.compose.runtime.Composer
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every argument of appendContent so the call can run later as a (Composer, Int) content
 * lambda. The captured changedFlags and defaultFlags travel with it, while changed comes from each
 * invoke.
 */
class MobileLifeStyleContent20(
    private val items: List<MobileLifeWish>,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val title: String,
    private val onTitleChange: (String) -> Unit,
    private val subtitle: String,
    private val onSubtitleChange: (String) -> Unit,
    private val hint: String,
    private val onHintChange: (String) -> Unit,
    private val onSubmit: () -> Unit,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val onReload: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        appendContent(items, enabled, onClick, title, onTitleChange, subtitle, onSubtitleChange, hint, onHintChange, onSubmit, scope, client, onReload, changedFlags, defaultFlags, composer, changed)
    }
}
