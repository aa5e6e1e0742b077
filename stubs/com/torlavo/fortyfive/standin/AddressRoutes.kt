/*
 * STAND-IN paths of the shipping addresses, from the user's "shipping_addresses" table
 * {id, revision, recipient_name, phone, province, city, district, street, is_default}. Fields are
 * checked as the app checks them; each save raises the revision, and a save or delete that names an
 * older revision is refused. A request_key already answered gets the same answer again without
 * applying the change twice. At most one address is the default.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

private val addressFields = listOf(
    Triple("recipient_name", "收货人", 40),
    Triple("phone", "手机号", 11),
    Triple("province", "省份", 40),
    Triple("city", "城市", 40),
    Triple("district", "区县", 40),
    Triple("street", "详细地址", 200),
)

private val addressPhone = Regex("1[3-9][0-9]{9}")

/** The address fields of the body, trimmed; refused with the first failing field's message. */
private fun checkedAddress(body: JSONObject): JSONObject {
    val record = JSONObject()
    for ((key, label, limit) in addressFields) {
        val value = (body.opt(key) as? String)?.trim().orEmpty()
        if (value.isEmpty() || value.codePointCount(0, value.length) > limit || value.any { it.code < 32 || it.code == 127 } ||
            value.startsWith("{") || value.startsWith("[")
        ) throw Refusal(422, "${label}必填，且不能超过 $limit 字。")
        record.put(key, value)
    }
    if (!addressPhone.matches(record.getString("phone"))) throw Refusal(422, "请输入正确的 11 位收货手机号。")
    val isDefault = when (body.opt("is_default")) {
        true, 1, "1" -> true
        false, 0, "0", null -> false
        else -> throw Refusal(422, "默认地址设置无效。")
    }
    return record.put("is_default", isDefault)
}

/** The stored address the body names by id and revision (404 when gone, 409 when stale). */
private fun Call.namedAddress(): JSONObject {
    val address = user.find("shipping_addresses", body.optInt("id"))
        ?: throw Refusal(404, "地址不存在或已删除。")
    if (body.optInt("revision") != address.getInt("revision")) {
        throw Refusal(409, "地址已在别处修改，请返回刷新后再操作。")
    }
    return address
}

/** Answers a request_key seen before with its first answer; otherwise runs [apply] and keeps it. */
private fun Call.once(apply: () -> JSONObject): JSONObject {
    val key = body.optString("request_key").trim()
    if (key.isEmpty()) throw Refusal(422, "请求缺少标识，请重试。")
    val done = user.table("address_requests").firstOrNull { it.getString("request_key") == key && it.getString("path") == path }
    if (done != null) return done.getJSONObject("answer")
    val answer = apply()
    user.insert("address_requests", JSONObject().put("request_key", key).put("path", path).put("answer", answer))
    return answer
}

fun StandInServer.addressRoutes() {
    route("GET", "/api/shipping-addresses") {
        val all = user.table("shipping_addresses")
        val id = queryInt("id")
        val items = if (query.containsKey("id")) {
            listOf(all.firstOrNull { it.getInt("id") == id } ?: throw Refusal(404, "地址不存在或已删除。"))
        } else {
            all
        }
        JSONObject().put("items", JSONArray(items.map { JSONObject(it.toString()) }))
    }
    route("POST", "/api/shipping-addresses/save") {
        once {
            val fields = checkedAddress(body)
            val addresses = user.table("shipping_addresses")
            val address = if (body.has("id")) {
                namedAddress().also { it.put("revision", it.getInt("revision") + 1) }
            } else {
                user.insert("shipping_addresses", JSONObject().put("revision", 1))
            }
            fields.keys().forEach { key -> address.put(key, fields.get(key)) }
            if (fields.getBoolean("is_default")) {
                addresses.filter { it !== address && it.getBoolean("is_default") }.forEach { other ->
                    other.put("is_default", false).put("revision", other.getInt("revision") + 1)
                }
            }
            JSONObject(address.toString())
        }
    }
    route("POST", "/api/shipping-addresses/delete") {
        once {
            val address = namedAddress()
            user.table("shipping_addresses").remove(address)
            JSONObject().put("id", address.getInt("id"))
        }
    }
}
