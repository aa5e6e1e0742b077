package com.torlavo.fortyfive

import org.json.JSONObject

data class MobileBorrow(
    val id: Int,
    val prospectId: Int,
    val name: String,
    val book: String,
    val status: String,
    val reminder: String,
    val borrowedAt: String,
    val dueAt: String,
    val nextFollowupAt: String,
    val returnedAt: String,
    val lastFollowedAt: String,
    val followupCount: Int,
    val commitment: String,
    val notes: String,
) {
    val returned: Boolean get() = status == "returned"

    // Dates are ISO strings, so string order matches calendar order.
    val overdue: Boolean get() = !returned && dueAt.isNotBlank() && dueAt < MobileDates.today()
    /**
     * Uses <= so a follow-up falls due on its scheduled day, while overdue starts the day after
     * dueAt.
     */
    val followupDue: Boolean get() = !returned && nextFollowupAt.isNotBlank() && nextFollowupAt <= MobileDates.today()

    /**
     * Order decides the label: returned beats overdue, overdue beats the due_soon reminder, and a
     * due follow-up shows only when none of those apply.
     */
    val label: String
        get() = when {
            returned -> "已归还"
            overdue -> "已逾期"
            reminder == "due_soon" -> "即将到期"
            followupDue -> "待跟进"
            else -> "借阅中"
        }

    /**
     * A status missing from followupStatusOptions shows as 待确认.
     */
    val progressLabel: String get() = NativeAppContracts.followupStatusOptions.firstOrNull { it.first == status }?.second ?: "待确认"

    /**
     * Unknown filter keys match every record.
     */
    fun matches(filter: String): Boolean = when (filter) {
        "active" -> !returned
        "followup" -> followupDue
        "overdue" -> overdue
        "returned" -> returned
        else -> true
    }

    /**
     * lastFollowedAt keeps its full text, and an unmatched commitment_hours becomes 待确认.
     */
    companion object {
        // Date fields keep only their yyyy-MM-dd part.
        fun parse(json: JSONObject) = MobileBorrow(
            json.number("id"), json.optInt("prospect_id", 0), json.requiredText("prospect_name"), json.requiredText("book_title"),
            json.requiredText("status"), json.text("reminder_status"), json.text("borrowed_at").take(10), json.text("due_at").take(10),
            json.text("next_followup_at").take(10), json.text("returned_at").take(10), json.text("last_followed_at"), json.number("followup_count"),
            NativeAppContracts.commitmentOptions.firstOrNull { it.first == json.text("commitment_hours") }?.second ?: "待确认", json.paragraphs("notes"),
        )
    }
}
