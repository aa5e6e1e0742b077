/*
 * Navigation destination that passes the route id to a content composable built from the shared
 * ApiClient.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * 由 [MobileRouteId] 从返回栈条目取得 id 后显示内容页。
 */
internal class AppShellRoute17(private val client: ApiClient) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    // A new AppShellRoute17Content is constructed on each call to this lambda.
    MobileRouteId(e) { id -> AppShellRoute17Content(client)(id) }
  }
}
