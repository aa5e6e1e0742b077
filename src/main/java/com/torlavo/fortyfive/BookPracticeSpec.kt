package com.torlavo.fortyfive

import androidx.annotation.DrawableRes

/**
 * One book of the book-first practice; image is the cover drawable.
 */
data class BookPracticeSpec(
    val step: String,
    @DrawableRes val image: Int,
    val title: String,
    val subtitle: String,
    val task: String,
    val acceptance: String,
)
