/*
 * Opens the borrow action editor for the id MobileRouteId yields from the entry, with back popping
 * the navigation stack.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellActionRoute(
    private val client: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        MobileRouteId(e) { i ->
            val onBack = remember<() -> Unit>(nav) { { nav.popBackStack() } }
            // A missing arguments bundle or quick key passes an empty string.
            MobileBorrowActionEditor(client, i, false, onBack, e.arguments?.getString("quick").orEmpty())
        }
    }
}
