/*
 * Turns a per-lesson content-type function into one keyed by list index.
 */
package com.torlavo.fortyfive

internal class LessonsItemContentType(
    private val contentType: (MobileLesson) -> Any?,
    private val items: List<MobileLesson>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
