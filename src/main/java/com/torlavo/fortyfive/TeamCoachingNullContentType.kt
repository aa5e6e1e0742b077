/*
 * Gives every item a null content type, whatever the item is.
 */
package com.torlavo.fortyfive

internal object TeamCoachingNullContentType : (Any?) -> Any? {
    override fun invoke(
        item: Any?,
    ): Any? = null
}
