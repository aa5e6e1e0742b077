/*
 * Content-type function that ignores its argument and returns null for every item.
 */
package com.torlavo.fortyfive

private object MobileTodayNullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
