/*
 * Shows the lesson note for the given id, and the note's callback pops the back stack instead of
 * opening a route.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class AppShellRoute16Content(
    private val client: ApiClient,
    private val nav: NavHostController,
) : IdContent {
    @Composable
    override fun invoke(id: Int) {
        MobileLessonNote(client, id) { nav.popBackStack() }
    }
}
