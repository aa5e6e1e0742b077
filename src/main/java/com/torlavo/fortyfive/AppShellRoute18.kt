package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * 地址列表，跳转时交给 open 打开对应路由。
 */
internal class AppShellRoute18(private val client: ApiClient, private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // remember(nav) keeps one AddressListOpener per controller, so recompositions hand the list
    // the same callback object.
    MobileAddressList(client, remember(nav) { AddressListOpener(nav) })
  }
}
