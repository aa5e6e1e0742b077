/*
 * Turns a NavHostController into a route callback that hands each route to appShellOpen.
 */
package com.torlavo.fortyfive

import androidx.navigation.NavHostController

internal class AddressListOpener(
  private val nav: NavHostController,
) : (String) -> Unit {
  override fun invoke(route: String) {
    appShellOpen(nav, route)
  }
}
