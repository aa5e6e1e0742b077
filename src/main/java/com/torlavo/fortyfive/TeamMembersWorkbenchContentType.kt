/*
 * Adapts a per-member content-type function to the index-based lambda a lazy list expects.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

class TeamMembersWorkbenchContentType(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
