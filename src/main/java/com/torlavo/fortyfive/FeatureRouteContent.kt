/*
 * Picks the Compose screen for one app feature inside an animated navigation destination.
 * FeatureRoute bundles its arguments into a FeatureRouteContent and calls invoke with the entry
 * from currentEntry(). invoke then switches on the feature's string id. Editors finish by popping
 * the back stack, while list and home screens open further routes through appShellOpen. Any id not
 * listed falls back to the generic FeatureDetailScreen.
 */
package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Maps one AppFeature to its screen; every screen that navigates goes through appShellOpen on the
 * shared nav controller.
 */
private class FeatureRouteContent(
    private val spec: AppFeature,
    private val client: ApiClient,
    private val user: NativeUser,
    private val nav: NavHostController,
    private val onUserChanged: (NativeUser) -> Unit,
    private val onLogout: () -> Unit
) {
    /**
     * Being an extension on AnimatedContentScope, this can only be called from inside an animated
     * destination. Of all the branches, only borrow-add reads the entry e.
     */
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // Ids are matched as exact strings, so an id that is renamed or misspelled drops silently
        // into the else branch instead of failing. The three course ids reuse the learning screen
        // with a category. borrow-action reuses the borrow list preset to the followup filter.
        when (spec.id) {
            "home-today" -> MobileTodayScreen(client, user) { route -> appShellOpen(nav, route) }

            "work-record" -> MobileActionEditor(
                client = client,
                onDone = { nav.popBackStack() }
            )

            "work-learning" -> MobileLearningScreen(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) }
            )

            "work-course-foundation" -> MobileLearningScreen(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) },
                category = "foundation"
            )

            "work-course-team" -> MobileLearningScreen(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) },
                category = "team"
            )

            "work-course-meeting" -> MobileLearningScreen(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) },
                category = "meeting"
            )

            "customer-list" -> MobileCustomersScreen(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) }
            )

            "customer-add" -> MobileCustomerEditor(
                client = client,
                customerId = null,
                onDone = { nav.popBackStack() }
            )

            // The profile entry shows the same customer list screen.
            "customer-profile" -> MobileCustomersScreen(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) }
            )

            "borrow-action" -> MobileBorrowList(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) },
                initialFilter = "followup"
            )

            "borrow-list" -> MobileBorrowList(
                client = client,
                onOpen = { route -> appShellOpen(nav, route) }
            )

            "borrow-add" -> {
                // Unlike the other branches, this one gets the back stack entry and the whole nav
                // controller rather than done or open callbacks.
                MobileBorrowCreateRoute(
                    client = client,
                    entry = e,
                    navController = nav
                )
            }

            else -> FeatureDetailScreen(
                spec = spec,
                client = client,
                user = user,
                onUserChanged = onUserChanged,
                onLogout = onLogout,
                onOpenRoute = { _, route -> appShellOpen(nav, route) }
            )
        }
    }
}

/**
 * Creates a new FeatureRouteContent on each call. The class holds only read-only constructor
 * values, so it just bundles the parameters for invoke. The generic branch's onOpenRoute ignores
 * its first argument.
 */
@Composable
internal fun AnimatedContentScope.FeatureRoute(
    item: AppFeature,
    client: ApiClient,
    user: NativeUser,
    nav: NavHostController,
    onUserChanged: (NativeUser) -> Unit,
    onLogout: () -> Unit,
) = with(FeatureRouteContent(item, client, user, nav, onUserChanged, onLogout)) { invoke(currentEntry()) }
