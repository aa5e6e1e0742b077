/*
 * Immutable record of four strings; being a data class, it compares and copies by all four values.
 */
package com.torlavo.fortyfive

data class MobileLifeFreedom(
    val title: String,
    val value: String,
    val detail: String,
    val tone: String
)
