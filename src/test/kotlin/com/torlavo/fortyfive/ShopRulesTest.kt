/*
 * Checks the shop's plain helper functions without UI. It covers how a quantity change rewrites
 * the cart map, which payment methods checkout offers, how the order filters group statuses, and
 * which entitlement records count as available.
 */
package com.torlavo.fortyfive

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class ShopRulesTest {
    @Test
    fun aQuantityOfZeroTakesTheProductOutAndMoreThanNineCountsAsNine() {
        val cart = mapOf(2 to 1, 4 to 3)
        // 0 removes product 2 and 12 is capped at 9. A new id is added with its quantity, and -1
        // for an absent id leaves the cart unchanged.
        assertEquals(mapOf(4 to 3), shopQuantitiesWith(cart, 2, 0))
        assertEquals(mapOf(2 to 1, 4 to 9), shopQuantitiesWith(cart, 4, 12))
        assertEquals(mapOf(2 to 1, 4 to 3, 5 to 1), shopQuantitiesWith(cart, 5, 1))
        assertEquals(cart, shopQuantitiesWith(cart, 7, -1))
    }

    @Test
    fun checkoutOffersOnlineMethodsOnlyWhileOnlinePaymentIsOnAndOrdersFilterConfirmedAsPaid() {
        // Without online_enabled only the three offline methods are offered; with it set, six are
        // offered.
        val off = shopPaymentOptions(JSONObject()).map { it.first }
        assertEquals(listOf("offline_transfer", "cash", "other"), off)
        assertEquals(6, shopPaymentOptions(JSONObject().put("online_enabled", true)).size)
        val orders = listOf("unpaid", "paid", "confirmed", "cancelled").map { JSONObject().put("status", it) }
        // The paid filter also takes confirmed orders, and all matches every status.
        assertEquals(listOf("paid", "confirmed"), orders.filter { shopOrderMatches(it, "paid") }.map { it.getString("status") })
        assertEquals(listOf("unpaid"), orders.filter { shopOrderMatches(it, "unpaid") }.map { it.getString("status") })
        assertEquals(4, orders.count { shopOrderMatches(it, "all") })
    }

    @Test
    fun onlyActiveRecordsOfKnownFeaturesAreAvailableOnceEachInCatalogueOrder() {
        fun record(key: String, status: String) = JSONObject().put("entitlement_key", key).put("status", status)
        val items = JSONArray()
            .put(record("ai_tokens", "active"))
            .put(record("course_access", "active"))
            .put(record("course_access", "active"))
            .put(record("name_card", "active"))
        // Duplicates collapse and name_card is dropped. The result follows catalogue order, not
        // input order, so course_access comes before ai_tokens.
        assertEquals(listOf("course_access", "ai_tokens"), availableEntitlements(items).map { it.key })
        val expired = JSONArray().put(record("course_access", "expired"))
        // A record whose status is not active is not available.
        assertEquals(emptyList<CommerceEntitlementEntry>(), availableEntitlements(expired))
    }
}
