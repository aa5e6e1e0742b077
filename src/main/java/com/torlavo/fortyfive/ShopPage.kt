/*
 * Five shop page states, declared in catalog-to-success order.
 */
package com.torlavo.fortyfive

enum class ShopPage {
    Catalog,
    Detail,
    Cart,
    Checkout,
    Success,
}
