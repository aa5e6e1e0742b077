/*
 * Maps a lazy list index to a key by applying key to that member.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

class TeamMembersWorkbenchItemKey(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
