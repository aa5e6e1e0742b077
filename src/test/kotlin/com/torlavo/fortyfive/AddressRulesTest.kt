/*
 * Unit tests for the address and token helpers, run without UI or server. Each case builds a JSON
 * object and feeds it to addressValidation or a parse function, then compares the returned
 * message, field or failure. payload builds a valid address, and wire adds the id and revision
 * that parsed rows carry. Each case changes one field at a time, so the expected message pins down
 * which check fired.
 */
package com.torlavo.fortyfive

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AddressRulesTest {
    private fun payload(name: String = "张三", phone: String = "13800138000", street: String = "人民路 1 号") =
        addressPayload(name, phone, "广东省", "深圳市", "南山区", street, false)

    /**
     * The overrides are put after id and revision, so a pair such as "id" to "3" replaces the
     * default instead of adding a second value.
     */
    private fun wire(vararg changes: Pair<String, Any>) =
        payload().put("id", 3).put("revision", 2).apply { changes.forEach { (key, value) -> put(key, value) } }

    @Test
    fun validationReportsTheFirstFailingFieldThenThePhone() {
        assertNull(addressValidation(payload(name = "  张三  ")))
        // A blank name and a bad phone together yield the name message: fields are checked in
        // order and the first failure wins.
        assertEquals("收货人必填，且不能超过 40 字。", addressValidation(payload(name = " ", phone = "1")))
        // Twelve digits trip the length message, while the eleven-digit number below gets the
        // format message, so length is checked before the number's shape.
        assertEquals("手机号必填，且不能超过 11 字。", addressValidation(payload(phone = "138001380001")))
        // An embedded control character fails the street check even though the length is fine.
        assertEquals("详细地址必填，且不能超过 200 字。", addressValidation(payload(street = "一\u0007号")))
        assertEquals("收货人必填，且不能超过 40 字。", addressValidation(payload(name = "[张三]")))
        assertEquals("请输入正确的 11 位收货手机号。", addressValidation(payload(phone = "12800138000")))
        // the limit counts code points: 200 characters outside the BMP still fit
        assertNull(addressValidation(payload(street = "\uD83C\uDFE0".repeat(200))))
        assertEquals("详细地址必填，且不能超过 200 字。", addressValidation(payload(street = "路".repeat(201))))
    }

    @Test
    fun parsingAcceptsNumericStringsAndDefaultFlagsButRejectsAnyBadField() {
        val address = MobileAddress.parse(wire("id" to "3", "is_default" to "1"))
        assertEquals(3, address.id)
        assertTrue(address.isDefault)
        // A numeric 0 reads as false, just as the string "1" read as true above.
        assertFalse(MobileAddress.parse(wire("is_default" to 0)).isDefault)
        // fullAddress joins province, city, district and street with single spaces.
        assertEquals("广东省 深圳市 南山区 人民路 1 号", address.fullAddress)
        // Each pair breaks one field: a zero id, a non-numeric revision, unrecognised flag text, a
        // brace in the city, a badly shaped phone, and a number where the name string belongs.
        // Every one must make parse throw.
        listOf("id" to 0, "revision" to "x", "is_default" to "yes", "city" to "  {深圳", "phone" to "12800138000", "recipient_name" to 5)
            .forEach { bad -> assertTrue(bad.toString(), runCatching { MobileAddress.parse(wire(bad)) }.isFailure) }
        assertTrue(runCatching { MobileAddress.parse(wire().apply { remove("street") }) }.isFailure)
    }

    @Test
    fun tokenCountsAndUsageLabelsFollowTheBillingStatus() {
        assertEquals("1,234,567", formatMobileTokenCount(1234567))
        // A negative count is shown as 0, never with a minus sign.
        assertEquals("0", formatMobileTokenCount(-5))
        fun usage(status: String, at: String = "2024-05-01T09:30:15Z") =
            MobileTokenUsage.parse(JSONObject().put("id", 1).put("created_at", at).put("billable_tokens", 1500).put("billing_status", status))
        assertEquals("1,500 Token" to "已结算", usage("billed").let { it.amountLabel to it.statusLabel })
        // An insufficient-balance row shows 0 Token even though 1500 tokens were billable.
        assertEquals("0 Token" to "余额不足", usage("insufficient_balance").let { it.amountLabel to it.statusLabel })
        // A pending row shows the placeholder in both labels instead of an amount.
        assertEquals("待核对" to "待核对", usage("pending").let { it.amountLabel to it.statusLabel })
        // The timestamp is shown as the date plus hours and minutes, with the seconds dropped.
        assertEquals("2024-05-01 09:30", usage("free").timeLabel)
        // An empty timestamp falls back to fixed text instead of failing.
        assertEquals("时间待确认", usage("free", at = "").timeLabel)
    }

    @Test
    fun aBalanceWithoutItsAccountFailsAndNegativeCountersReadAsZero() {
        val account = JSONObject().put("available_tokens", -3).put("reserved_tokens", 2).put("used_tokens", 5).put("granted_tokens", 4)
        val summary = MobileTokenBalanceSummary.parse(JSONObject().put("account", account).put("usage", org.json.JSONArray()))
        // The available count of -3 is clamped to 0, and the other counters pass through
        // unchanged.
        assertEquals(listOf(0, 2, 5, 4), with(summary) { listOf(availableTokens, reservedTokens, usedTokens, grantedTokens) })
        // Both the account object and the usage array are required: dropping either one makes
        // parse fail.
        assertTrue(runCatching { MobileTokenBalanceSummary.parse(JSONObject().put("usage", org.json.JSONArray())) }.isFailure)
        assertTrue(runCatching { MobileTokenBalanceSummary.parse(JSONObject().put("account", account)) }.isFailure)
    }
}
