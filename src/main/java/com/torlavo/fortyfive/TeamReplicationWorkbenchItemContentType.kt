/*
 * Adapts a per-item content-type function into an index-based one by looking up items[index]
 * before applying it.
 */
package com.torlavo.fortyfive

internal class TeamReplicationWorkbenchItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
