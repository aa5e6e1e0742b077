/*
 * Shows the customer detail screen for a navigation entry and opens that screen's links through
 * appShellOpen on the shared controller.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MobileRouteContent(
    private val client: ApiClient,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // MobileRouteId is given the entry and passes a customer id to this block.
        MobileRouteId(e) { customerId ->
            MobileCustomerDetail(
                client = client,
                customerId = customerId,
                onOpenRoute = { route -> appShellOpen(nav, route) }
            )
        }
    }
}
