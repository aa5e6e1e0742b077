/*
 * Adapts nav into a (String) -> Unit so that MobileLessonsScreen can request navigation by route
 * string.
 */
package com.torlavo.fortyfive

import androidx.navigation.NavHostController

internal class ModuleLessonsOpener(
    private val nav: NavHostController,
) : (String) -> Unit {
    override fun invoke(route: String) {
        appShellOpen(nav, route)
    }
}
