package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class AppShellRoute14Content(
    private val client: ApiClient,
    private val nav: NavHostController,
) : IdContent {
    @Composable
    override fun invoke(moduleId: Int) {
        // Lesson navigation goes through AppShellRoute14Open, which forwards each route string to
        // open.
        MobileLessonsScreen(client, moduleId, AppShellRoute14Open(nav))
    }
}
