/*
 * Turns an index into the key computed from the list item there.
 */
package com.torlavo.fortyfive

internal class TeamCoachingItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
