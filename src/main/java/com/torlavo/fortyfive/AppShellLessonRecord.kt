/*
 * Shows the lesson practice record for an id passed in directly rather than read from a back-stack
 * entry, with back popping the stack.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

internal class AppShellLessonRecord(
    private val client: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(i: Int) {
        val onBack = remember<() -> Unit>(nav) { { nav.popBackStack() } }
        MobileLessonPracticeRecord(client, i, onBack)
    }
}
