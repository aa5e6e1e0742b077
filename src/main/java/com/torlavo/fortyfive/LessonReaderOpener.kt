package com.torlavo.fortyfive

import androidx.navigation.NavHostController

/**
 * Same forwarding as ModuleLessonsOpener: each route string goes unchanged to open with nav.
 */
internal class LessonReaderOpener(
    private val nav: NavHostController,
) : (String) -> Unit {
    override fun invoke(route: String) {
        appShellOpen(nav, route)
    }
}
