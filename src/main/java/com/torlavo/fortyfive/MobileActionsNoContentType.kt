/*
 * Content-type function that gives every check-in the same null type.
 */
package com.torlavo.fortyfive

object MobileActionsNoContentType : (MobileCheckin) -> Any? {
    override fun invoke(checkin: MobileCheckin): Any? = null
}
