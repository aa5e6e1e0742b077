/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.torlavo.fortyfive

object TeamMembersWorkbenchNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
