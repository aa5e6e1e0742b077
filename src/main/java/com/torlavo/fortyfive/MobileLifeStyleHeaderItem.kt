/*
 * Renders a lazy-list header hero from the snapshot's progress, passing 0 when the snapshot is
 * null.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MobileLifeStyleHeaderItem(
    snapshot: MobileLifeStyleSnapshot?,
    reload: () -> Unit
) {
    LifeStyleHero(snapshot?.progress ?: 0, reload)
}
