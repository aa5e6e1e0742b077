/*
 * Maps a lazy-list index to the content type of that item.
 */
package com.torlavo.fortyfive

internal class MeetingWorkbenchIndexToContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
