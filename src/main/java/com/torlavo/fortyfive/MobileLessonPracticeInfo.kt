/*
 * Groups a lesson's practice guidance with its recent records, each one a
 * MobileLessonPracticeEntry.
 */
package com.torlavo.fortyfive

internal data class MobileLessonPracticeInfo(
  val title: String,
  val moduleTitle: String,
  val practiceSteps: List<String>,
  val completionCriteria: String,
  val evidencePrompt: String,
  val recentRecords: List<MobileLessonPracticeEntry>,
)
