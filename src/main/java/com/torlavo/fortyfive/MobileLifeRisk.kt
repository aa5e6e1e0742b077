/*
 * Immutable record whose Int score and scoreLabel string are stored separately, with nothing here
 * linking them.
 */
package com.torlavo.fortyfive

data class MobileLifeRisk(
    val title: String,
    val score: Int,
    val scoreLabel: String,
    val goal: String,
    val note: String
)
