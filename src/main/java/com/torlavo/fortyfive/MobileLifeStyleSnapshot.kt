/*
 * Turns one JSON payload into an immutable snapshot of a life-style view: summary cards, a risk
 * map, freedoms, a ninety-day plan, wishes, commitments and a next action. The companion parse
 * reads each top-level array into its row type and takes phases, progress and evidence from the
 * nested "ninety_day" object.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

/**
 * When built by parse, risk scores are already clamped to 0–5 and progress to 0–100, so renderers
 * can rely on those ranges.
 */
data class MobileLifeStyleSnapshot(
    val profile: MobileLifeStyleProfile?,
    val summaryCards: List<MobileLifeSummaryCard>,
    val risks: List<MobileLifeRisk>,
    val freedoms: List<MobileLifeFreedom>,
    val phases: List<MobileLifePhase>,
    val progress: Int,
    val evidence: List<String>,
    val wishes: List<MobileLifeWish>,
    val commitments: List<MobileLifeCommitment>,
    val nextAction: String,
) {
    companion object {
        fun parse(root: JSONObject): MobileLifeStyleSnapshot {
            // A missing or non-object "ninety_day" falls back to an empty object, so phases,
            // progress and evidence are read through the same calls with no null branch, and
            // progress then defaults to 0.
            val ninetyDay = root.optJSONObject("ninety_day") ?: JSONObject()
            // Absent numeric fields take defaults: risk score, progress and ids become 0, and done
            // becomes false. Score is clamped, so 7 reads as 5 and -2 as 0, while a progress of
            // 140 reads as 100.
            return MobileLifeStyleSnapshot(
                profile = MobileLifeStyleProfile.parse(root.optJSONObject("profile")),
                summaryCards = root.objectArray("summary_cards").map { row ->
                    MobileLifeSummaryCard(row.text("label"), row.text("value"), row.text("tone"))
                },
                risks = root.objectArray("risk_map").map { row ->
                    MobileLifeRisk(
                        title = row.text("title"),
                        score = row.optInt("score", 0).coerceIn(0, 5),
                        scoreLabel = row.text("score_label"),
                        goal = row.text("goal"),
                        note = row.text("note"),
                    )
                },
                freedoms = root.objectArray("freedoms").map { row ->
                    MobileLifeFreedom(row.text("title"), row.text("value"), row.text("detail"), row.text("tone"))
                },
                phases = ninetyDay.objectArray("phases").map { row ->
                    MobileLifePhase(
                        key = row.text("key"),
                        label = row.text("label"),
                        days = row.text("days"),
                        done = row.optBoolean("done"),
                        detail = row.text("detail"),
                        action = row.text("action"),
                    )
                },
                progress = ninetyDay.optInt("progress", 0).coerceIn(0, 100),
                evidence = ninetyDay.stringArray("evidence"),
                wishes = root.objectArray("wishes").map { row ->
                    MobileLifeWish(row.optInt("id"), row.text("title"), row.text("why"), row.text("target_date"), row.text("status"))
                },
                commitments = root.objectArray("commitments").map { row ->
                    MobileLifeCommitment(
                        id = row.optInt("id"),
                        type = row.text("commitment_type"),
                        title = row.text("title"),
                        promise = row.text("promise"),
                        dueDate = row.text("due_date"),
                        status = row.text("status"),
                    )
                },
                nextAction = root.text("next_action"),
            )
        }
    }
}
