/*
 * Prospect record parsed from JSON. The id, name, stage, score, influence and commitment fields
 * are required, and the rest default to empty. Two derived properties give a display label for the
 * stage and whether a follow-up is due today or earlier.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class MobileProspect(
    val id: Int,
    val name: String,
    val phone: String,
    val relationship: String,
    val stage: String,
    val score: Int,
    val influence: Int,
    val commitment: Int,
    val nextFollowup: String,
    val notes: String
) {
    /**
     * Finds the stage code in the (code, label) pairs, and an unknown code falls back to a fixed
     * default label.
     */
    val stageName: String get() = NativeAppContracts.prospectStageOptions.find { it.first == stage }?.second ?: "待跟进"
    /**
     * Plain string comparison, so it is only correct when both values share the same zero-padded
     * year-month-day form.
     */
    val due: Boolean get() = nextFollowup.isNotBlank() && nextFollowup <= MobileDates.today()

    companion object {
        fun parse(json: JSONObject): MobileProspect = MobileProspect(
            json.number("id"),
            json.requiredText("name"),
            json.text("phone"),
            json.text("relationship"),
            json.requiredText("stage"),
            json.number("score"),
            json.number("influence_level"),
            json.number("commitment_level"),
            json.text("next_followup_at"),
            json.text("notes")
        )
    }
}
