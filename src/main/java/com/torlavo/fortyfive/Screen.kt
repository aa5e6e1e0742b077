/*
 * Enumerates six screens, each pairing a page title, a navigation label and a navigation icon.
 */
package com.torlavo.fortyfive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each entry's ordinal and the order of entries, so reordering changes
 * both.
 */
enum class Screen(val title: String, val navTitle: String, val navIcon: ImageVector) {
    Home("今日", "今日", Icons.Filled.Home),
    Customers("客户", "客户", Icons.Filled.Groups),
    /**
     * The auto-mirrored icon flips in right-to-left layouts.
     */
    Work("行动", "行动", Icons.AutoMirrored.Filled.Assignment),
    Learn("学习", "学习", Icons.Filled.School),
    /**
     * Only entry whose navTitle differs from its title, giving a shorter navigation label.
     */
    Ai("AI 唐教练", "AI", Icons.Filled.AutoAwesome),
    Me("我的", "我的", Icons.Filled.Person),
}
