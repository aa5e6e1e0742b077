/*
 * Adapts an item-based contentType function to the index-based form lazy lists expect.
 */
package com.torlavo.fortyfive

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class ProspectItemsContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<JSONObject>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Looks up the item by index and returns its content type.
        return contentType.invoke(items[index])
    }
}
