/*
 * Address detail destination: it reads the id from the back stack entry and ties the detail
 * screen's actions to navigation.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * 地址详情：编辑时打开 address-edit/{id}，返回时弹出当前页。
 */
internal class AppShellRoute20(private val client: ApiClient, private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    // The id is put straight into the edit route, so id 42 opens address-edit/42 through
    // appShellOpen.
    MobileRouteId(e) { id ->
      MobileAddressDetail(client, id, { appShellOpen(nav, "address-edit/$id") }, { nav.popBackStack() })
    }
  }
}
