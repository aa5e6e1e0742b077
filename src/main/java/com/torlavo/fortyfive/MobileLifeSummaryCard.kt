/*
 * A summary card: label, value and tone, each kept as text.
 */
package com.torlavo.fortyfive

data class MobileLifeSummaryCard(val label: String, val value: String, val tone: String)
