package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppShellEntry(
    private val client: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // A fresh CustomerEditContent holding client and nav is built on each recomposition, then
        // invoked with i.
        MobileRouteId(e) { i ->
            CustomerEditContent(client = client, nav = nav)(i)
        }
    }
}
