/*
 * Checks login or registration input and returns the first failing rule's message, or null when
 * all pass; name, password length, code and agreement apply only when registering.
 */
package com.torlavo.fortyfive

internal object MobileValidation {
    fun auth(phone: String, password: String, registering: Boolean, name: String, code: String, agreed: Boolean): String? = when {
        !phone(phone) -> "请输入正确的 11 位手机号。"
        password.isBlank() -> "请输入密码。"
        registering && name.trim().isEmpty() -> "请填写姓名。"
        registering && password.length < 8 -> "密码至少需要 8 位。"
        registering && !Regex("^[0-9]{6}$").matches(code.trim()) -> "请输入 6 位短信验证码。"
        registering && !agreed -> "请先阅读并同意用户协议与隐私政策。"
        else -> null
    }

    /**
     * Trimmed input must be 11 digits: 1, then 3–9, then nine more.
     */
    fun phone(value: String): Boolean = Regex("^1[3-9][0-9]{9}$").matches(value.trim())
}
