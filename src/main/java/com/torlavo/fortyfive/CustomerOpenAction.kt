/*
 * Wraps one customer as a no-argument action that opens its detail route.
 */
package com.torlavo.fortyfive

internal class CustomerOpenAction(
    private val onOpen: (String) -> Unit,
    private val customer: MobileProspect,
) : () -> Unit {
    override fun invoke() = onOpen("customer-detail/${customer.id}")
}
