/*
 * Renders one check-in as a list row whose tap hands that check-in's detail route to onOpen.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable

/**
 * 行动列表的签到行；副标题由非空白的目标与完成时间拼接而成。
 */
@Composable
fun LazyItemScope.MobileActionsCheckinItem(
    items: List<MobileCheckin>,
    index: Int,
    onOpen: (String) -> Unit
) {
                // index must lie within items, or the list lookup throws.
                val checkin = items[index]
                // Blank parts are dropped before joining, so target "A" with a blank time gives
                // just "A".
                MobileRow(
                    checkin.title,
                    listOf(checkin.target, checkin.completedAt).filter(String::isNotBlank).joinToString(" · "),
                    Icons.Filled.CheckCircle,
                    { onOpen("action-detail/${checkin.id}") }
                )
}
