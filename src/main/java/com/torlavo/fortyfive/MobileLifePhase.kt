/*
 * Immutable record of five strings and one Boolean, compared by all six values.
 */
package com.torlavo.fortyfive

data class MobileLifePhase(
    val key: String,
    val label: String,
    val days: String,
    val done: Boolean,
    val detail: String,
    val action: String
)
