/*
 * Renders one lazy-list row with a favorite icon and a subtitle line. Tapping the row passes the
 * fixed route "home-life-style" to the onOpen callback.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable

internal class MobileTodayLifeStyleItem(
    private val onOpen: (String) -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        MobileRow("生活路径", "盘点现况，安排心愿和 90 天行动", Icons.Filled.Favorite) {
            onOpen("home-life-style")
        }
    }
}
