/*
 * Turns an item-to-key function into an index-to-key lookup over the list.
 */
package com.torlavo.fortyfive

internal class BorrowRecordsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
