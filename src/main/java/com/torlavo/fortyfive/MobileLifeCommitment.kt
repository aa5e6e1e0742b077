/*
 * Holds one commitment, keeping its due date and status as plain strings.
 */
package com.torlavo.fortyfive

data class MobileLifeCommitment(
  val id: Int,
  val type: String,
  val title: String,
  val promise: String,
  val dueDate: String,
  val status: String
)
