/*
 * STAND-IN paths of the Work tab: study check-ins (actions), from the user's stored tables.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

fun StandInServer.workRoutes() {
    route("GET", "/api/study-checkins") {
        JSONObject().put("items", JSONArray(user.table("study_checkins").reversed()))
    }
}
