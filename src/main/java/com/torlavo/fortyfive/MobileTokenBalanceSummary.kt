/*
 * Builds a token balance summary from a JSON response, taking four counters from its "account"
 * object and the usage list from its "usage" array, each entry parsed by MobileTokenUsage.parse.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

internal data class MobileTokenBalanceSummary(
    val availableTokens: Int,
    val reservedTokens: Int,
    val usedTokens: Int,
    val grantedTokens: Int,
    val usage: List<MobileTokenUsage>,
) {
    companion object {
        fun parse(json: JSONObject): MobileTokenBalanceSummary {
            // getJSONObject throws when "account" is absent, so parse fails instead of yielding
            // zeros; each counter is clamped, so -5 becomes 0.
            val account = json.getJSONObject("account")
            return MobileTokenBalanceSummary(
                availableTokens = account.number("available_tokens").coerceAtLeast(0),
                reservedTokens = account.number("reserved_tokens").coerceAtLeast(0),
                usedTokens = account.number("used_tokens").coerceAtLeast(0),
                grantedTokens = account.number("granted_tokens").coerceAtLeast(0),
                usage = json.objects("usage").map { MobileTokenUsage.parse(it) },
            )
        }
    }
}
