/*
 * STAND-IN paths of the AI coach's billing. The token account is computed from the user's stored
 * data: tokens are granted only by paid orders that grant them, those of product_type "agent" and
 * those whose product names granted_tokens, the bundle among them (the billing stand-in never
 * pays; only test code marks an order paid), and spent by the records of the "ai_usage" table
 * {id, created_at, billable_tokens, billing_status}: "billed" ones are used, ones still being checked
 * ("pending") are reserved; free and failed ones cost nothing.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

/** Tokens one agent order grants per unit, unless the order names its own granted_tokens. */
const val AgentTokensPerUnit = 100_000

fun StandInServer.aiRoutes() {
    route("GET", "/api/ai/token-balance") {
        val granted = user.table("orders")
            .filter { (it.has("granted_tokens") || it.optString("product_type") == "agent") && it.optString("status") == "paid" }
            .sumOf { it.optInt("granted_tokens", AgentTokensPerUnit * it.optInt("quantity", 1)) }
        val usage = user.table("ai_usage")
        fun tokens(status: String) = usage.filter { it.optString("billing_status") == status }.sumOf { it.optInt("billable_tokens") }
        val used = tokens("billed")
        val reserved = tokens("pending")
        val account = JSONObject()
            .put("available_tokens", (granted - used - reserved).coerceAtLeast(0))
            .put("reserved_tokens", reserved)
            .put("used_tokens", used)
            .put("granted_tokens", granted)
        JSONObject().put("account", account)
            .put("usage", JSONArray(usage.sortedByDescending { it.optString("created_at") }.take(20)))
    }
}
