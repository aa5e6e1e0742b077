/*
 * Passes the client, the raw back-stack entry, the nav controller and the id from MobileRouteId on
 * to MobileBorrowCreateRoute.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellCreateRoute(
    private val client: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        MobileRouteId(e) { i ->
            MobileBorrowCreateRoute(client, e, nav, i)
        }
    }
}
