/*
 * Wraps MobileCustomerEditor for an existing customer id and returns to the previous screen by
 * popping the back stack when editing finishes.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class CustomerEditContent(
    private val client: ApiClient,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(customerId: Int) {
        MobileCustomerEditor(
            client = client,
            customerId = customerId,
            onDone = { nav.popBackStack() }
        )
    }
}
