/*
 * Feeds MobileLifeStyleSnapshot.parse one JSON object whose fields are out of range, blank or
 * missing, and one almost empty object. It then checks what parse clamps, defaults or leaves empty
 * in each case.
 */
package com.torlavo.fortyfive

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LifeStyleRulesTest {
    @Test
    fun snapshotClampsProgressAndScoresAndFallsBackWhereFieldsAreMissing() {
        val snapshot = MobileLifeStyleSnapshot.parse(
            JSONObject(
                """{"profile": {"life_stage": " ", "health_score": 7, "time_score": -2, "monthly_income": "20000"},
                "risk_map": [{"title": "健康", "score": 9}, {"title": "事业", "score": -1}],
                "ninety_day": {"progress": 140, "phases": [{"key": "ai", "label": "看清现况"}], "evidence": ["已保存生活档案"]},
                "commitments": [{"id": 3, "commitment_type": "health", "title": "跑步", "status": "completed"}]}""",
            ),
        )
        // A progress of 140 comes back as 100, and the bare object's -3 comes back as 0, so
        // progress is held to 0..100.
        assertEquals(100, snapshot.progress)
        // Risk scores 9 and -1 become 5 and 0, the same 0..5 clamp the profile scores get below (7
        // and -2 become 5 and 0).
        assertEquals(listOf(5, 0), snapshot.risks.map { it.score })
        // A phase without a done field counts as not done.
        assertFalse(snapshot.phases.single().done)
        assertEquals(listOf("已保存生活档案"), snapshot.evidence)
        assertEquals("health", snapshot.commitments.single().type)
        val profile = snapshot.profile!!
        // A blank life_stage falls back to work. Career and finance scores are absent and read as
        // 0, and a monthly_income sent as a string still parses to a number.
        assertEquals("work", profile.lifeStage)
        assertEquals(listOf(5, 0, 0, 0), listOf(profile.healthScore, profile.timeScore, profile.careerScore, profile.financeScore))
        assertEquals(20000.0, profile.monthlyIncome, 0.0)

        val bare = MobileLifeStyleSnapshot.parse(JSONObject().put("ninety_day", JSONObject().put("progress", -3)))
        assertEquals(0, bare.progress)
        // With no profile key the profile is null, not a default object.
        assertNull(bare.profile)
        assertTrue(bare.wishes.isEmpty() && bare.phases.isEmpty() && bare.nextAction.isEmpty())
    }
}
