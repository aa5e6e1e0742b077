/*
 * Builds a lesson from a JSON object using the JSONObject helper extensions; completed is true
 * only when progress_status equals "completed" exactly.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class MobileLesson(
  val id: Int,
  val title: String,
  val content: String,
  val keyPoints: String,
  val completed: Boolean,
) {
  companion object {
    fun parse(json: JSONObject): MobileLesson = MobileLesson(
      id = json.number("id"),
      title = json.requiredText("title"),
      content = json.paragraphs("content"),
      keyPoints = json.paragraphs("key_points"),
      completed = json.requiredText("progress_status") == "completed",
    )
  }
}
