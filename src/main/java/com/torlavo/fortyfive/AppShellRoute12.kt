/*
 * Renders the first-practice book screen for this destination and ignores both the animation scope
 * and the back-stack entry.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellRoute12(
    private val client: ApiClient,
    private val nav: NavHostController,
) : DestinationContent {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Every route string the screen emits goes unchanged to appShellOpen, together with this
        // nav.
        MobileBookFirstPracticeScreen(client) { route -> appShellOpen(nav, route) }
    }
}
