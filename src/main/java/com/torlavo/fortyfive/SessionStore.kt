package com.torlavo.fortyfive

import android.content.Context
import org.json.JSONObject

/**
 * Each preferenceName gives a separate store with its own token and user.
 */
class SessionStore(context: Context, preferenceName: String = "fortyfive_native") {
    private val prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    /**
     * An empty string means no token is stored.
     */
    fun getToken(): String = prefs.getString("token", "") ?: ""

    /**
     * Token and user go in one edit so they are saved together; apply() writes asynchronously.
     */
    fun saveSession(token: String, user: JSONObject) {
        prefs.edit()
            .putString("token", token)
            .putString("user_json", user.toString())
            .apply()
    }

    fun clearSession() {
        prefs.edit()
            .remove("token")
            .remove("user_json")
            .apply()
    }

    /** Returns the stored user, or null when none is saved or the stored JSON can't be parsed. */
    fun user(): NativeUser? {
        val raw = prefs.getString("user_json", "") ?: ""
        if (raw.isBlank()) return null
        return runCatching { NativeUser.fromJson(JSONObject(raw)) }.getOrNull()
    }

    /**
     * Replaces only the stored user and leaves the token in place; verified is stored as 1 or 0.
     */
    fun updateUser(user: NativeUser) {
        val obj = JSONObject()
            .put("name", user.name)
            .put("phone", user.phone)
            .put("role", user.role)
            .put("is_verified", if (user.verified) 1 else 0)
        prefs.edit().putString("user_json", obj.toString()).apply()
    }

    /**
     * The API's base URL: the "api_base" setting when one is stored (the tests and the start command
     * point it at the stand-in server on this machine), else DEFAULT_API_BASE.
     */
    fun apiBase(): String = prefs.getString("api_base", null)?.takeIf { it.isNotBlank() } ?: DEFAULT_API_BASE

    companion object {
        val DEFAULT_API_BASE = "https://api.sample-service.example"
    }
}
