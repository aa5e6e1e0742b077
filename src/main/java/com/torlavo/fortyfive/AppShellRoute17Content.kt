/*
 * Displays the action detail for an id and passes no navigation callback.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable

internal class AppShellRoute17Content(
    private val client: ApiClient,
) : IdContent {
    @Composable
    override fun invoke(id: Int) {
        MobileActionDetail(client, id)
    }
}
