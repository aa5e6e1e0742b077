/*
 * Destination for creating a new address, showing the address editor backed by the shared
 * ApiClient.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * 新建地址：编辑器不带地址 id，两个回调都弹出当前页。
 */
internal class AppShellRoute19(private val client: ApiClient, private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // Passing null instead of a route id is what sets this create flow apart from the edit flow in
    // AppShellRoute21.
    MobileAddressEditor(client, null, { nav.popBackStack() }, { nav.popBackStack() })
  }
}
