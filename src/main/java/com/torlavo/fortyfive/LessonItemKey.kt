package com.torlavo.fortyfive

// Maps a list index to the key of the lesson at that index.
internal class LessonItemKey(
    private val key: (MobileLesson) -> Any,
    private val items: List<MobileLesson>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(
        index: Int
    ): Any = key(items[index])
}
