/*
 * Shows the token balance screen without reading the back-stack entry.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellRoute13(
    private val client: ApiClient,
    private val nav: NavHostController,
) : DestinationContent {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // This callback receives no route; each time it fires, it opens the fixed "me-shop" route
        // through appShellOpen.
        MobileTokenBalanceScreen(client) { appShellOpen(nav, "me-shop") }
    }
}
