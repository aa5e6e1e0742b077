/*
 * Edit destination that takes the id from the current back stack entry and passes it to the
 * address editor.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * 编辑已有地址：编辑器带上路由中的 id，两个回调都弹出当前页。
 */
internal class AppShellRoute21(private val client: ApiClient, private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    // Unlike AppShellRoute19, the editor gets the id that MobileRouteId reads from the route, not
    // null.
    MobileRouteId(e) { id ->
      MobileAddressEditor(client, id, { nav.popBackStack() }, { nav.popBackStack() })
    }
  }
}
