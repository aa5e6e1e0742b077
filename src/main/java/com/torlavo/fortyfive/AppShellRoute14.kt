/*
 * Resolves an Int from the back-stack entry through MobileRouteId and shows that module's lesson
 * list.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellRoute14(
    private val client: ApiClient,
    private val nav: NavHostController,
) : DestinationContent {
    @Composable
    override fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // A new ModuleLessonsContent is built inside the lambda, and the Int it receives becomes
        // its moduleId.
        MobileRouteId(e) { ModuleLessonsContent(client, nav)(it) }
    }
}
