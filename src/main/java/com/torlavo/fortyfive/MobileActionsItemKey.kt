/*
 * Maps a list index to the key of that check-in.
 */
package com.torlavo.fortyfive

class MobileActionsItemKey(
    private val key: (MobileCheckin) -> Any,
    private val items: List<MobileCheckin>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
