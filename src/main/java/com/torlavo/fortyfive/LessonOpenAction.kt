/*
 * Calls onOpen with a route built from the module id and lesson id.
 */
package com.torlavo.fortyfive

internal class LessonOpenAction(
    private val onOpen: (String) -> Unit,
    private val moduleId: Int,
    private val lesson: MobileLesson
) : () -> Unit {
    override fun invoke() {
        onOpen("lesson/$moduleId/${lesson.id}")
    }
}
