/*
 * Content-type function that returns null for every value, so all items share one type.
 */
package com.torlavo.fortyfive

object MobileCustomersDefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
