/*
 * STAND-IN paths of the shop's orders, from the user's "orders" table {id, order_no, product_id,
 * product_type, title, quantity, amount, status, created_at}. Payments never succeed here: an
 * order becomes "paid" only when test code marks it so in the store.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

fun StandInServer.commerceRoutes() {
    route("GET", "/api/orders") {
        JSONObject().put("items", JSONArray(user.table("orders").reversed()))
    }
}
