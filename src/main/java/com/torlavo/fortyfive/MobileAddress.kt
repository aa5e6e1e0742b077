/*
 * Turns server JSON into an immutable shipping address and back into a request body. parse checks
 * each field, then runs the result's payload() through addressValidation, so a parsed address also
 * meets the outgoing length and phone rules.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

internal data class MobileAddress(val id: Int, val revision: Int, val name: String, val phone: String, val province: String, val city: String, val district: String, val street: String, val isDefault: Boolean) {
    /**
     * Joins the four location parts with spaces; the name and phone are left out.
     */
    val fullAddress get() = listOf(province, city, district, street).joinToString(" ")
    fun payload() = addressPayload(name, phone, province, city, district, street, isDefault).put("id", id).put("revision", revision)
    companion object {
        private fun Int.mustPositive() = takeIf { it > 0 } ?: error("Invalid address number")
        // Leading whitespace is skipped first, so " {x" also fails.
        private fun String.mustText() = takeIf { it.isNotBlank() && !it.trimStart().startsWith("{") && !it.trimStart().startsWith("[") } ?: error("Invalid address text")
        // json.get throws on a missing key. Numbers go through toString, so 7 and "7" both give 7,
        // but "7.0" or 0 fail. is_default accepts only true/false, 1/0 or "1"/"0".
        fun parse(json: JSONObject): MobileAddress = MobileAddress(
            id = json.get("id").toString().toIntOrNull()?.mustPositive() ?: error("Invalid address number"),
            revision = json.get("revision").toString().toIntOrNull()?.mustPositive() ?: error("Invalid address number"),
            name = (json.get("recipient_name") as? String)?.mustText() ?: error("Invalid address text"),
            phone = (json.get("phone") as? String)?.mustText() ?: error("Invalid address text"),
            province = (json.get("province") as? String)?.mustText() ?: error("Invalid address text"),
            city = (json.get("city") as? String)?.mustText() ?: error("Invalid address text"),
            district = (json.get("district") as? String)?.mustText() ?: error("Invalid address text"),
            street = (json.get("street") as? String)?.mustText() ?: error("Invalid address text"),
            isDefault = when (json.get("is_default")) { true, 1, "1" -> true; false, 0, "0" -> false; else -> error("Invalid address default") }
        ).also { require(addressValidation(it.payload()) == null) }
    }
}
