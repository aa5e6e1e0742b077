/*
 * Click handler that opens the route stored on the given priority task.
 */
package com.torlavo.fortyfive

internal class MobileTodayTaskClick(
    private val onOpen: (String) -> Unit,
    private val task: MobilePriority,
) : () -> Unit {
    override fun invoke() = onOpen(task.route)
}
