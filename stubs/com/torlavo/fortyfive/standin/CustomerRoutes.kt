/*
 * STAND-IN paths of the customers (prospects) and their book loans, from the user's stored tables.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

fun StandInServer.customerRoutes() {
    route("GET", "/api/prospects") {
        JSONObject().put("items", JSONArray(user.table("prospects")))
    }
}
