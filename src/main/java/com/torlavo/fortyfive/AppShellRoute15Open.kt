package com.torlavo.fortyfive

import androidx.navigation.NavHostController

/**
 * Same forwarding as AppShellRoute14Open: each route string goes unchanged to open with nav.
 */
internal class AppShellRoute15Open(
    private val nav: NavHostController,
) : (String) -> Unit {
    override fun invoke(route: String) {
        appShellOpen(nav, route)
    }
}
