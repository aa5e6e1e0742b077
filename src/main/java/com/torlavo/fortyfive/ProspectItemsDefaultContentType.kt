/*
 * Default content type that returns null for every item.
 */
package com.torlavo.fortyfive

import kotlin.jvm.internal.Lambda

object ProspectItemsDefaultContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
