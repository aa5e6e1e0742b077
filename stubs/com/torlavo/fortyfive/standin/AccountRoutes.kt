/*
 * STAND-IN paths of the account: sign-in (the SMS code, register and login are plain stand-ins of a
 * sign-in service), the current user, the licence activation (a licence check that refuses every
 * code) and the user's entitlements: those test code granted and those of paid orders' products.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONArray
import org.json.JSONObject

private val phonePattern = Regex("^1[3-9][0-9]{9}$")

fun StandInServer.accountRoutes() {
    route("POST", "/api/auth/sms-code") {
        val phone = body.optString("phone").trim()
        if (!phonePattern.matches(phone)) throw Refusal(422, "请输入正确的 11 位手机号。")
        val code = store.sendCode(phone)
        println("stand-in SMS to $phone: $code")
        JSONObject().put("message", "验证码已发送。")
    }
    route("POST", "/api/auth/register") {
        val name = body.optString("name").trim()
        val phone = body.optString("phone").trim()
        val password = body.optString("password")
        when {
            name.isEmpty() -> throw Refusal(422, "请填写姓名。")
            !phonePattern.matches(phone) -> throw Refusal(422, "请输入正确的 11 位手机号。")
            password.length < 8 -> throw Refusal(422, "密码至少需要 8 位。")
            store.smsCodes[phone] == null || store.smsCodes[phone] != body.optString("code").trim() ->
                throw Refusal(422, "短信验证码不正确。")
            store.userByPhone(phone) != null -> throw Refusal(409, "该手机号已注册，请直接登录。")
        }
        store.smsCodes.remove(phone)
        val user = store.addUser(name, phone, password)
        JSONObject().put("token", store.signIn(user)).put("user", user.json())
    }
    route("POST", "/api/auth/login") {
        val user = store.userByPhone(body.optString("phone").trim())
        if (user == null || user.password != body.optString("password")) throw Refusal(422, "手机号或密码不正确。")
        JSONObject().put("token", store.signIn(user)).put("user", user.json())
    }
    route("GET", "/api/me") {
        JSONObject().put("user", user.json())
    }
    route("POST", "/api/activate") {
        user
        throw Refusal(422, "激活失败，激活码无效或已被使用。")
    }
    route("GET", "/api/entitlements") {
        val items = JSONArray()
        user.entitlements.forEach { items.put(JSONObject().put("entitlement_key", it).put("status", "active")) }
        user.orderEntitlements().forEach { items.put(it) }
        JSONObject().put("items", items)
    }
}
