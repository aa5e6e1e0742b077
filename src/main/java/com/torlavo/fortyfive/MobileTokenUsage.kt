/*
 * Holds one usage record parsed from JSON and turns its timestamp, billing status and token count
 * into display labels, with a pending-check label for any status outside the four known ones.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

internal data class MobileTokenUsage(
    val id: Int,
    val createdAt: String,
    val billableTokens: Int,
    val billingStatus: String,
) {
    val timeLabel: String
        get() = createdAt.ifBlank { null }?.replace('T', ' ')?.take(16) ?: "时间待确认"

    val statusLabel: String
        get() = when (billingStatus) {
            "free" -> "未扣 Token"
            "billed" -> "已结算"
            "insufficient_balance" -> "余额不足"
            "provider_failed" -> "请求失败，未扣 Token"
            else -> "待核对"
        }

    val amountLabel: String
        get() = when (billingStatus) {
            "billed" -> "${formatMobileTokenCount(billableTokens)} Token"
            "free", "insufficient_balance", "provider_failed" -> "0 Token"
            else -> "待核对"
        }

    companion object {
        fun parse(json: JSONObject): MobileTokenUsage = MobileTokenUsage(
            id = json.number("id"),
            createdAt = json.text("created_at"),
            billableTokens = json.optInt("billable_tokens", 0).coerceAtLeast(0),
            billingStatus = json.text("billing_status"),
        )
    }
}
