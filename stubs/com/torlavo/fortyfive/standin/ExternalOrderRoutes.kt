/*
 * STAND-IN of a billing service: the external shop whose paid orders a user claims for the account
 * (the app's paidOrderClaimPayload). Its orders are the shared "external_orders" table
 * {order_no, provider, product_id, status, receiver_phone, claimed_by}, which only test code fills;
 * nothing here marks an external order paid. A claim is granted only for the active provider, an
 * order number that exists, is paid, has the account's phone as its receiver phone and was not
 * claimed before; the user then holds it as a paid order of its product, which grants that
 * product's entitlements as a paid shop order does. Every other claim is refused with a message.
 */
package com.torlavo.fortyfive.standin

import org.json.JSONObject

/** The one provider whose orders can be claimed; the others are only reserved. */
private const val ActiveExternalProvider = "bd_luoxv"

fun StandInServer.externalOrderRoutes() {
    route("POST", "/api/external-orders/claim") {
        val orderNo = body.optString("order_no").trim()
        val order = store.catalogue["external_orders"].orEmpty().firstOrNull { it.optString("order_no") == orderNo }
        val product = store.catalogue["products"].orEmpty().firstOrNull { it.optInt("id") == order?.optInt("product_id") }
        when {
            body.optString("provider") != ActiveExternalProvider -> throw Refusal(422, "该渠道尚未接入，暂不能领取订单。")
            orderNo.isEmpty() -> throw Refusal(422, "请填写外部商城的订单号。")
            order == null || product == null -> throw Refusal(404, "没有找到这笔订单，请核对订单号。")
            order.optString("status") != "paid" -> throw Refusal(422, "这笔订单尚未付款，付款后再领取。")
            order.optString("receiver_phone") != user.phone -> throw Refusal(422, "订单收货手机号与账号手机号不一致，无法领取。")
            order.has("claimed_by") -> throw Refusal(409, "这笔订单已被领取。")
        }
        order!!.put("claimed_by", user.id)
        val claimed = user.insert(
            "orders",
            productOrder(product!!, 1, order.getString("status")).put("order_no", orderNo).put("payment_method", ActiveExternalProvider),
        )
        JSONObject().put("order", JSONObject(claimed.toString())).put("message", "订单已领取，${product.getString("title")}的权益已开通。")
    }
}
