package com.torlavo.fortyfive

// Default content type for lesson list items: always null.
internal object LessonNullContentType : (MobileLesson) -> Nothing? {
    /**
     * Ignores the lesson, so every item gets the same null value.
     */
    override fun invoke(
        p1: MobileLesson
    ): Nothing? = null
}
