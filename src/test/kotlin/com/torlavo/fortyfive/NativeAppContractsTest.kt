/*
 * Checks the request bodies and paths NativeAppContracts builds for shop, payment, borrowing,
 * prospect and meeting calls. Each test passes untidy input: padded strings, out-of-range numbers,
 * unknown choices or blanks. It then asserts what the builder trims, clamps, replaces with a
 * fallback or leaves out of the JSON.
 */
package com.torlavo.fortyfive

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NativeAppContractsTest {
    @Test
    fun cartKeepsPositiveIdsAndQuantitiesSortedAndClampedToNine() {
        // Entries with an id or quantity of 0 or below are dropped, and the rest are sorted by
        // product id with quantities over 9 cut to 9. So 3 to 12 becomes quantity 9 and comes
        // after 1 to 2.
        val items = NativeAppContracts.shopCartPayload(mapOf(3 to 12, 1 to 2, 0 to 5, 4 to 0, -2 to 3)).getJSONArray("items")
        assertEquals("""[{"product_id":1,"quantity":2},{"product_id":3,"quantity":9}]""", items.toString())
        assertEquals(0, NativeAppContracts.shopCartPayload(emptyMap()).getJSONArray("items").length())
    }

    @Test
    fun checkoutTrimsBuyerFallsBackToOfflineTransferAndLeavesOutEmptyExtras() {
        // The unknown method bitcoin becomes offline_transfer. A blank note and no address leave
        // those keys out rather than sending them empty.
        val plain = NativeAppContracts.shopCheckoutPayload(mapOf(2 to 1), " 张三 ", " 13800138000 ", "bitcoin", "  ")
        assertEquals("张三", plain.getString("buyer_name"))
        assertEquals("13800138000", plain.getString("buyer_phone"))
        assertEquals("offline_transfer", plain.getString("payment_method"))
        assertFalse(plain.has("payment_note"))
        assertFalse(plain.has("shipping_address"))
        val address = JSONObject().put("city", "上海")
        val full = NativeAppContracts.shopCheckoutPayload(mapOf(2 to 1), "张三", "13800138000", "alipay", " 到付 ", address)
        assertEquals("alipay", full.getString("payment_method"))
        assertEquals("到付", full.getString("payment_note"))
        assertEquals("上海", full.getJSONObject("shipping_address").getString("city"))
    }

    @Test
    fun paymentChannelFallsBackToGatewayAndStatusPathNeverGoesNegative() {
        assertEquals("wechat", NativeAppContracts.paymentCreatePayload(5, "wechat").getString("channel"))
        // wechat passes through as the channel, but offline_transfer turns into gateway. A
        // negative order id is sent as 0.
        assertEquals("gateway", NativeAppContracts.paymentCreatePayload(5, "offline_transfer").getString("channel"))
        assertEquals("/api/payments/status?order_id=0", NativeAppContracts.paymentStatusPath(-3))
        assertEquals("/api/payments/status?order_id=7", NativeAppContracts.paymentStatusPath(7))
    }

    @Test
    fun confirmedBookOrdersArePaidOrConfirmedBooksWhateverTheCaseAndSpaces() {
        val orders = listOf(
            JSONObject().put("product_type", " Book ").put("status", "PAID"),
            JSONObject().put("product_type", "book").put("status", " confirmed "),
            JSONObject().put("product_type", "book").put("status", "unpaid"),
            JSONObject().put("product_type", "course").put("status", "paid"),
            JSONObject().put("status", "paid"),
        )
        // Type and status are trimmed and compared without regard to case. A missing product_type
        // counts as not a book.
        assertEquals(listOf(true, true, false, false, false), orders.map(NativeAppContracts::isConfirmedBookOrder))
    }

    @Test
    fun borrowPayloadTrimsAndLeavesOutAMissingProspect() {
        val anonymous = NativeAppContracts.borrowCreatePayload(" 李四 ", " 系统 ", "2025-01-08", " 2025-01-04 ", "5-10", " 先读第一章 ")
        assertEquals("李四", anonymous.getString("prospect_name"))
        assertEquals("系统", anonymous.getString("book_title"))
        assertEquals("2025-01-04", anonymous.getString("next_followup_at"))
        assertEquals("先读第一章", anonymous.getString("notes"))
        // Without a prospectId the payload has no prospect_id key; the strings that are sent are
        // the trimmed ones.
        assertFalse(anonymous.has("prospect_id"))
        // A given prospectId is included even when the dates and notes are empty.
        assertEquals(9, NativeAppContracts.borrowCreatePayload("李四", "系统", "", "", "no", "", prospectId = 9).getInt("prospect_id"))
    }

    @Test
    fun levelsAndCapacityAreClamped() {
        // score is held to 0..100 and both levels to 0..5, so 130, -1 and 9 become 100, 0 and 5.
        val prospect = NativeAppContracts.prospectUpdatePayload(3, " 同事 ", 130, -1, 9, "reading", " 2025-02-01 ", " 爱读书 ")
        assertEquals(100, prospect.getInt("score"))
        assertEquals(0, prospect.getInt("influence_level"))
        assertEquals(5, prospect.getInt("commitment_level"))
        assertEquals("同事", prospect.getString("relationship"))
        assertEquals("爱读书", prospect.getString("notes"))
        // Capacity is held to 7..10: 3 becomes 7 and 30 becomes 10. Provider offline gives
        // group_mode offline, and tencent gives online.
        val small = NativeAppContracts.meetingGroupCreatePayload(" 周会 ", "", "", "offline", "", 3, "")
        assertEquals(7, small.getInt("capacity"))
        assertEquals("offline", small.getString("group_mode"))
        assertEquals("周会", small.getString("title"))
        val big = NativeAppContracts.meetingGroupCreatePayload("周会", "", "", "tencent", "", 30, "")
        assertEquals(10, big.getInt("capacity"))
        assertEquals("online", big.getString("group_mode"))
    }
}
