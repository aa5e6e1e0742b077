/*
 * Unit-tests the pure form rules in MobileValidation and MobileDates with no UI: phone format, the
 * sign-in and register checks of auth and the order they run in, and calendar-date validity. auth
 * returns the first failing message, or null when the input passes.
 */
package com.torlavo.fortyfive

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FormRulesTest {
    @Test
    fun phoneNeedsElevenDigitsStartingWithOneThenThreeToNine() {
        // Surrounding spaces are trimmed; the second digit must be 3 to 9 and the length exactly
        // 11 digits.
        assertTrue(MobileValidation.phone(" 13800138000 "))
        assertTrue(MobileValidation.phone("19912345678"))
        assertFalse(MobileValidation.phone("12800138000"))
        assertFalse(MobileValidation.phone("1380013800"))
        assertFalse(MobileValidation.phone("138001380001"))
        assertFalse(MobileValidation.phone("1380013800a"))
    }

    @Test
    fun loginChecksOnlyPhoneAndPassword() {
        assertEquals("请输入正确的 11 位手机号。", MobileValidation.auth("123", "secret", false, "", "", false))
        assertEquals("请输入密码。", MobileValidation.auth("13800138000", "  ", false, "", "", false))
        // a short password, no name, no code and no agreement are all fine when signing in
        assertNull(MobileValidation.auth("13800138000", "abc", false, "", "", false))
    }

    @Test
    fun registeringChecksNamePasswordLengthCodeAndAgreementInThatOrder() {
        // Every case uses a valid phone, so each assert shows which later check fails first.
        fun register(name: String, password: String, code: String, agreed: Boolean) =
            MobileValidation.auth("13800138000", password, true, name, code, agreed)
        assertEquals("请填写姓名。", register(" ", "abc", "12", false))
        assertEquals("密码至少需要 8 位。", register("张三", "abcdefg", "12", false))
        assertEquals("请输入 6 位短信验证码。", register("张三", "abcdefgh", "12345", false))
        assertEquals("请输入 6 位短信验证码。", register("张三", "abcdefgh", "12345a", false))
        // The padded code passes once trimmed, so the missing agreement is the first failure.
        assertEquals("请先阅读并同意用户协议与隐私政策。", register("张三", "abcdefgh", " 123456 ", false))
        assertNull(register("张三", "abcdefgh", "123456", true))
    }

    @Test
    fun datesMustBeRealZeroPaddedDays() {
        // 2024 is a leap year, so its 29 February is real and 2023's is not; month and day need
        // two digits and hyphens.
        assertTrue(MobileDates.valid("2024-02-29"))
        assertTrue(MobileDates.valid(MobileDates.today()))
        assertFalse(MobileDates.valid("2023-02-29"))
        assertFalse(MobileDates.valid("2024-2-9"))
        assertFalse(MobileDates.valid("2024-13-01"))
        assertFalse(MobileDates.valid("2024/02/01"))
        assertFalse(MobileDates.valid(""))
    }
}
