/*
 * Module record built from JSON: id and title are required, and category defaults to an empty
 * string.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class MobileModule(val id: Int, val title: String, val category: String) {
    companion object {
        fun parse(json: JSONObject): MobileModule = MobileModule(
            json.number("id"),
            json.requiredText("title"),
            json.text("category")
        )
    }
}
