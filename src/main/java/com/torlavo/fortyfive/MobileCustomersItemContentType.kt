/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.torlavo.fortyfive

class MobileCustomersItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
