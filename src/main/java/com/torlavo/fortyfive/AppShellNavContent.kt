package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// Destination content for the route: resolves the id from the back stack entry and renders it.
internal fun appShellNavContent(
  client: ApiClient,
  nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { e ->
  with(MobileRouteContent(client, nav)) { invoke(e) }
}
