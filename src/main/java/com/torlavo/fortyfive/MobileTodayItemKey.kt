/*
 * Maps a list index to the key of the item at that position.
 */
package com.torlavo.fortyfive

private class MobileTodayItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
