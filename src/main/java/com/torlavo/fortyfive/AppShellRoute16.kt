/*
 * Resolves an Int from the back-stack entry and shows the lesson note for that id through
 * AppShellRoute16Content.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellRoute16(
    private val client: ApiClient,
    private val nav: NavHostController,
) : DestinationContent {
    @Composable
    override fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        MobileRouteId(e) { AppShellRoute16Content(client, nav)(it) }
    }
}
