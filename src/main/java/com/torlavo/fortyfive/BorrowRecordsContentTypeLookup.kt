/*
 * Maps a list index to a content type by applying an item-based function.
 */
package com.torlavo.fortyfive

internal class BorrowRecordsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
