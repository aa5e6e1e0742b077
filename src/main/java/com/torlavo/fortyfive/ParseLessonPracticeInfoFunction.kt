/*
 * Exposes the JSONObject practice-info parser as a passable function value.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

internal object ParseLessonPracticeInfoFunction : (JSONObject) -> MobileLessonPracticeInfo {
    override fun invoke(
        json: JSONObject
    ): MobileLessonPracticeInfo = json.parseMobileLessonPracticeInfo()
}
