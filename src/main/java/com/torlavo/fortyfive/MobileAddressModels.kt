/*
 * Builds the JSON body for a shipping address and checks it, returning a Chinese message for the
 * first failing field, or null when all pass.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

internal const val AddressPath = "/api/shipping-addresses"

internal fun addressPayload(name: String, phone: String, province: String, city: String, district: String, street: String, isDefault: Boolean) = JSONObject()
    .put("recipient_name", name.trim())
    .put("phone", phone.trim())
    .put("province", province.trim())
    .put("city", city.trim())
    .put("district", district.trim())
    .put("street", street.trim())
    .put("is_default", isDefault)

internal fun addressValidation(payload: JSONObject): String? {
    // Fields are checked in this order, and each limit counts code points.
    listOf("recipient_name" to 40, "phone" to 11, "province" to 40, "city" to 40, "district" to 40, "street" to 200).forEach { (key, limit) ->
        val value = (payload.opt(key) as? String)?.trim() ?: ""
        // A missing or non-string value counts as blank; control characters below 32 and DEL also
        // fail.
        if (value.isBlank() || value.codePointCount(0, value.length) > limit || value.any { it.code < 32 || it.code == 127 } || value.startsWith("{") || value.startsWith("[")) {
            return "${mapOf("recipient_name" to "收货人", "phone" to "手机号", "province" to "省份", "city" to "城市", "district" to "区县", "street" to "详细地址")[key]}必填，且不能超过 $limit 字。"
        }
    }
    // The whole string must match: 11 digits, starting with 1 and then 3–9. So "13812345678"
    // passes and "12812345678" fails.
    if (!Regex("1[3-9][0-9]{9}").matches(payload.getString("phone"))) return "请输入正确的 11 位收货手机号。"
    return null
}
