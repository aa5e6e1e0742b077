/*
 * Adapts a per-check-in content-type function to index-based lookup over items.
 */
package com.torlavo.fortyfive

class MobileActionsContentType(
    private val contentType: (MobileCheckin) -> Any?,
    private val items: List<MobileCheckin>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
