/*
 * Shows borrow details for the id from MobileRouteId, and sends any path the detail screen opens
 * to the shell's opener along with this controller.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellDetailRoute(
    private val client: ApiClient,
    private val nav: NavHostController,
    // The shell's route opener, called with the shell's controller.
    private val openRoute: (NavHostController, String) -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        MobileRouteId(e) { i ->
            val open = remember(nav) { { path: String -> openRoute(nav, path) } }
            MobileBorrowDetail(client, i, open)
        }
    }
}
