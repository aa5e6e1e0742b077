package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class ModuleLessonsContent(
    private val client: ApiClient,
    private val nav: NavHostController,
) : IdContent {
    @Composable
    override fun invoke(moduleId: Int) {
        // Lesson navigation goes through ModuleLessonsOpener, which forwards each route string to
        // open.
        MobileLessonsScreen(client, moduleId, ModuleLessonsOpener(nav))
    }
}
