/*
 * Maps a lazy-list index to the key function's result for that item.
 */
package com.torlavo.fortyfive

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class ProspectItemsKey(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Lazy lists require keys to be unique. Duplicates cause a runtime failure.
        return key.invoke(items[index])
    }
}
