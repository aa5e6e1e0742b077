/*
 * Models a lifestyle profile read from a JSONObject and reduces it to one pipe-joined string.
 * parse maps snake_case JSON keys to the fields, and signature concatenates every field in
 * declaration order, so two profiles with equal values yield equal signatures.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class MobileLifeStyleProfile(
    val lifeStage: String,
    val currentFocus: String,
    val weeklyHours: Double,
    val monthlyIncome: Double,
    val monthlyExpenses: Double,
    val emergencyMonths: Double,
    val healthScore: Int,
    val careerScore: Int,
    val financeScore: Int,
    val timeScore: Int,
    val healthGoal: String,
    val careerGoal: String,
    val financeGoal: String,
    val freedomGoal: String,
) {
    /**
     * Recomputed on each read; doubles render through Kotlin toString, so a weeklyHours of 10
     * appears as "10.0" in the joined string.
     */
    val signature: String
        get() = listOf(
            lifeStage,
            currentFocus,
            weeklyHours,
            monthlyIncome,
            monthlyExpenses,
            emergencyMonths,
            healthScore,
            careerScore,
            financeScore,
            timeScore,
            healthGoal,
            careerGoal,
            financeGoal,
            freedomGoal,
        ).joinToString("|")

    companion object {
        // Returns null only when json is null; otherwise every field is filled, and missing
        // numeric keys become 0 or 0.0.
        fun parse(json: JSONObject?): MobileLifeStyleProfile? {
            return json?.let {
                // A blank life_stage defaults to "work", while the other text fields keep whatever
                // text returns.
                val stage = text(it, "life_stage").ifBlank { "work" }
                val focus = text(it, "current_focus")
                // Scores are clamped to 0..5 by coerceIn, e.g. 7 becomes 5 and -2 becomes 0.
                MobileLifeStyleProfile(
                    lifeStage = stage,
                    currentFocus = focus,
                    weeklyHours = it.optDouble("weekly_available_hours", 0.0),
                    monthlyIncome = it.optDouble("monthly_income", 0.0),
                    monthlyExpenses = it.optDouble("monthly_expenses", 0.0),
                    emergencyMonths = it.optDouble("emergency_months", 0.0),
                    healthScore = it.optInt("health_score", 0).coerceIn(0, 5),
                    careerScore = it.optInt("career_score", 0).coerceIn(0, 5),
                    financeScore = it.optInt("finance_score", 0).coerceIn(0, 5),
                    timeScore = it.optInt("time_score", 0).coerceIn(0, 5),
                    healthGoal = text(it, "health_goal"),
                    careerGoal = text(it, "career_goal"),
                    financeGoal = text(it, "finance_goal"),
                    freedomGoal = text(it, "freedom_goal"),
                )
            }
        }
    }
}
