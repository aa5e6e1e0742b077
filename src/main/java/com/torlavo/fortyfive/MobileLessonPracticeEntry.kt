/*
 * Holds one practice record for a lesson, with every date kept as a string.
 */
package com.torlavo.fortyfive

internal data class MobileLessonPracticeEntry(
  val id: Int,
  val actionText: String,
  val status: String,
  val resultText: String,
  val nextStep: String,
  val reminderAt: String,
  val createdAt: String,
)
