/*
 * With moduleId already known, MobileRouteId(e) supplies a second Int as the lessonId, and both
 * reach the lesson reader.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class LessonInModuleContent(
    private val e: NavBackStackEntry,
    private val client: ApiClient,
    private val nav: NavHostController,
) : IdContent {
    @Composable
    override fun invoke(moduleId: Int) {
        MobileRouteId(e) { LessonReaderContent(client, moduleId, nav)(it) }
    }
}
