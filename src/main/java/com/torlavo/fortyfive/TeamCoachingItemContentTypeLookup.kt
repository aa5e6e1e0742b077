/*
 * Turns an index into the content type computed from the item there.
 */
package com.torlavo.fortyfive

internal class TeamCoachingItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
