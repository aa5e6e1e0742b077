/*
 * Opens the lesson reader for a fixed moduleId and the given lessonId, and LessonReaderOpener
 * forwards any routes the reader emits to appShellOpen.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class LessonReaderContent(
    private val client: ApiClient,
    private val moduleId: Int,
    private val nav: NavHostController,
) : IdContent {
    @Composable
    override fun invoke(lessonId: Int) {
        MobileLessonReader(client, moduleId, lessonId, LessonReaderOpener(nav))
    }
}
