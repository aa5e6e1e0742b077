/*
 * Maps an index to a content type by passing items[index] to contentType.
 */
package com.torlavo.fortyfive

class ProspectContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
