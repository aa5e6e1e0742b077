/*
 * Content-type function that ignores its item and always returns null.
 */
package com.torlavo.fortyfive

internal object BorrowRecordsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
