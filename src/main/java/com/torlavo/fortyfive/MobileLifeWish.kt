/*
 * A wish: id, title, reason, target date and status, with the date kept as text.
 */
package com.torlavo.fortyfive

data class MobileLifeWish(val id: Int, val title: String, val why: String, val targetDate: String, val status: String)
