/*
 * First step of a two-level id lookup: the Int for "moduleId" is handed to LessonInModuleContent,
 * which takes the lesson id from the same entry.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellRoute15(
    private val client: ApiClient,
    private val nav: NavHostController,
) : DestinationContent {
    @Composable
    override fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // The content object goes in directly, not wrapped in a lambda, because
        // LessonInModuleContent already satisfies IdContent.
        MobileRouteId(e, "moduleId", LessonInModuleContent(e, client, nav))
    }
}
