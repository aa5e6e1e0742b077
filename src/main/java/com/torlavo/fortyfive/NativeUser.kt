/*
 * Builds a user from JSON, passing each text field through cleanDisplayText, with defaults when
 * keys are absent.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

data class NativeUser(val name: String, val phone: String, val role: String, val verified: Boolean) {
    companion object {
        fun fromJson(json: JSONObject): NativeUser = NativeUser(
            name = cleanDisplayText(json.optString("name", "用户")),
            phone = cleanDisplayText(json.optString("phone", "")),
            role = cleanDisplayText(json.optString("role", "member")),
            verified = json.optInt("is_verified", if (json.optBoolean("is_verified")) 1 else 0) == 1,
        )
    }
}
