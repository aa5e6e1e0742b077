/*
 * STAND-IN paths of the shop: the product catalogue this stand-in holds (books, courses, AI tokens,
 * bundles), the user's cart ("shop_cart" {product_id, quantity}), checkout into the user's "orders"
 * table {id, order_no, product_id, product_type, title, quantity, amount, status, created_at, …},
 * the orders list, and the payment service, which is a plain stand-in of a billing service: it
 * hands out a payment page on this server that takes no money, and a payment stays unpaid. An order
 * becomes "paid" only when test code marks it so in the store; only paid orders grant their
 * products' entitlements and count toward the name-card studio, whose editor is a plain page here.
 */
package com.torlavo.fortyfive.standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/** Paid books the name-card studio asks for before it opens. */
const val NameCardBooksRequired = 5

private val buyerPhonePattern = Regex("^1[3-9][0-9]{9}$")
private val paymentMethods = setOf("offline_transfer", "wechat", "alipay", "gateway", "cash", "other")
private val onlineChannels = setOf("wechat", "alipay", "gateway")

private fun product(id: Int, type: String, title: String, price: Int, description: String, vararg entitlements: String) =
    JSONObject().put("id", id).put("product_type", type).put("category", type).put("title", title).put("price", price)
        .put("description", description).put("entitlements", JSONArray(entitlements.toList()))

private fun now(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date())

private fun copy(record: JSONObject) = JSONObject(record.toString())

/**
 * A new order of the product as the "orders" table keeps it: the product's type, title and
 * entitlements, the amount for the quantity, and the tokens it grants when the product names any.
 */
fun productOrder(product: JSONObject, quantity: Int, status: String): JSONObject =
    JSONObject().put("product_id", product.getInt("id")).put("product_type", product.getString("product_type"))
        .put("title", product.getString("title")).put("quantity", quantity).put("amount", product.getInt("price") * quantity)
        .put("status", status).put("entitlements", product.getJSONArray("entitlements")).put("created_at", now())
        .apply { if (product.has("granted_tokens")) put("granted_tokens", product.getInt("granted_tokens") * quantity) }

/** One record per entitlement a paid order's product grants, with the order it came from. */
fun StandInStore.User.orderEntitlements(): List<JSONObject> =
    table("orders").filter { it.optString("status") == "paid" }.flatMap { order ->
        val keys = order.optJSONArray("entitlements") ?: JSONArray()
        (0 until keys.length()).map { index ->
            JSONObject().put("entitlement_key", keys.getString(index)).put("status", "active")
                .put("order_no", order.optString("order_no")).put("title", order.optString("title"))
        }
    }

/** The entitlements the user holds: those test code granted and those of paid orders. */
fun StandInStore.User.grantedEntitlements(): Set<String> = entitlements + orderEntitlements().map { it.getString("entitlement_key") }

fun StandInServer.commerceRoutes() {
    store.catalogue["products"] = mutableListOf(
        product(1, "book", "45秒讲座 拥有你的人生", 68, "共同语言的起点：45 秒讲清楚你为什么开始。"),
        product(2, "book", "系统", 58, "从筛选进入组织复制的完整方法。"),
        product(3, "book", "45秒行动手册", 48, "每天只追一条真实证据的行动手册。"),
        product(4, "course", "45秒系统课程（一年）", 1980, "前四章、团队与会议课程，含题库与学习记录。", "course_access"),
        product(5, "agent", "AI 唐教练 Token 包", 99, "向 AI 唐教练提问时按用量扣减。", "ai_tokens").put("granted_tokens", AgentTokensPerUnit),
        product(6, "bundle", "完整套餐：课程 + AI 唐教练", 2049, "一年课程权益，加一份 AI 唐教练 Token。", "course_access", "ai_tokens").put("granted_tokens", AgentTokensPerUnit),
    )
    val products = store.catalogue.getValue("products")
    fun productOf(id: Int) = products.firstOrNull { it.getInt("id") == id } ?: throw Refusal(422, "商品不存在或已下架。")

    /** The body's cart lines as (product, quantity); refused on an unknown product or a quantity outside 1..9. */
    fun Call.lines(): List<Pair<JSONObject, Int>> {
        val items = body.optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { index ->
            val item = items.optJSONObject(index) ?: JSONObject()
            val quantity = item.optInt("quantity")
            if (quantity !in 1..9) throw Refusal(422, "每件商品的数量需在 1～9 之间。")
            productOf(item.optInt("product_id")) to quantity
        }
    }

    fun cartSnapshot(user: StandInStore.User): JSONObject {
        val items = user.table("shop_cart").map { line ->
            val product = productOf(line.getInt("product_id"))
            val quantity = line.getInt("quantity")
            JSONObject().put("product_id", product.getInt("id")).put("title", product.getString("title"))
                .put("product_type", product.getString("product_type")).put("price", product.getInt("price"))
                .put("quantity", quantity).put("amount", product.getInt("price") * quantity)
        }
        return JSONObject().put("items", JSONArray(items))
            .put("total_quantity", items.sumOf { it.getInt("quantity") })
            .put("total_amount", items.sumOf { it.getInt("amount") })
    }

    route("GET", "/api/products") {
        user
        JSONObject().put("items", JSONArray(products.map(::copy)))
    }
    route("GET", "/api/shop-cart") { cartSnapshot(user) }
    route("POST", "/api/shop-cart") {
        val lines = lines()
        val cart = user.table("shop_cart")
        cart.clear()
        lines.forEach { (product, quantity) -> cart += JSONObject().put("product_id", product.getInt("id")).put("quantity", quantity) }
        cartSnapshot(user)
    }
    route("POST", "/api/shop-cart/checkout") {
        val lines = lines()
        val name = body.optString("buyer_name").trim()
        val method = body.optString("payment_method")
        when {
            lines.isEmpty() -> throw Refusal(422, "购物车是空的，请先选择商品。")
            name.isEmpty() || name.length > 40 -> throw Refusal(422, "请填写购买人姓名（不超过 40 字）。")
            !buyerPhonePattern.matches(body.optString("buyer_phone").trim()) -> throw Refusal(422, "请输入正确的 11 位购买人手机号。")
            method !in paymentMethods -> throw Refusal(422, "请选择付款方式。")
        }
        // Books are shipped, so they need one of the user's stored addresses; the order keeps a copy.
        val address = body.optJSONObject("shipping_address")?.let { user.find("shipping_addresses", it.optInt("id")) }
        if (address == null && lines.any { it.first.getString("product_type") == "book" }) {
            throw Refusal(422, "书籍需要寄送，请选择收货地址。")
        }
        val orders = lines.map { (product, quantity) ->
            val order = user.insert(
                "orders",
                productOrder(product, quantity, "unpaid").put("payment_method", method).put("buyer_name", name)
                    .put("buyer_phone", body.optString("buyer_phone").trim()).put("payment_note", body.optString("payment_note").trim())
                    .put("shipping_address", address?.let(::copy) ?: JSONObject.NULL),
            )
            order.put("order_no", "FF" + now().take(10).replace("-", "") + "%04d".format(order.getInt("id")))
        }
        user.table("shop_cart").clear()
        JSONObject().put("orders", JSONArray(orders.map(::copy))).put("message", "已创建 ${orders.size} 笔订单，请完成付款。")
    }
    route("GET", "/api/orders") {
        JSONObject().put("items", JSONArray(user.table("orders").reversed()))
    }
    route("GET", "/api/payment-config") {
        user
        JSONObject().put("online_enabled", true).put("channels", JSONArray(onlineChannels.toList()))
            .put("instructions", "线下转账请在备注中写明订单号，管理员确认到账后开通。")
    }
    route("POST", "/api/payments/create") {
        val order = user.find("orders", body.optInt("order_id")) ?: throw Refusal(404, "订单不存在或已删除。")
        val channel = body.optString("channel")
        if (order.optString("status") != "unpaid") throw Refusal(409, "这笔订单无需再付款。")
        if (channel !in onlineChannels) throw Refusal(422, "请选择在线支付方式。")
        val payment = user.insert("payments", JSONObject().put("order_id", order.getInt("id")).put("channel", channel).put("status", "pending").put("created_at", now()))
        payment.put("payment_url", "$baseUrl/pay?payment=${payment.getInt("id")}")
        JSONObject().put("payment", copy(payment))
    }
    route("GET", "/api/payments/status") {
        val order = user.find("orders", queryInt("order_id")) ?: throw Refusal(404, "订单不存在或已删除。")
        // The billing stand-in never completes a payment: it reads paid only once test code has
        // marked the order paid.
        val payment = user.table("payments").lastOrNull { it.getInt("order_id") == order.getInt("id") }?.let(::copy)
            ?.put("status", if (order.optString("status") == "paid") "paid" else "pending")
        JSONObject().put("order_id", order.getInt("id")).put("order_status", order.optString("status"))
            .put("payment", payment ?: JSONObject.NULL)
    }
    route("GET", "/pay") {
        StandInPage(
            "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\"><title>支付（测试替身）</title></head><body>" +
                "<h1>支付页面（测试替身）</h1><p>这里不收款：支付服务是测试替身，订单保持待付款。请返回 App 刷新支付状态。</p></body></html>",
        )
    }
    route("GET", "/api/value-added/name-card/status") {
        val purchased = user.table("orders").filter { it.optString("product_type") == "book" && it.optString("status") == "paid" }
            .sumOf { it.optInt("quantity", 1) }
        val available = purchased >= NameCardBooksRequired
        JSONObject().put("enabled", true).put("available", available).put("purchased", purchased)
            .put("required", NameCardBooksRequired).put("remaining", (NameCardBooksRequired - purchased).coerceAtLeast(0))
            .put("launch_url", if (available) "$baseUrl/name-card/editor" else "")
    }
    route("GET", "/name-card/editor") {
        StandInPage(
            "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
                "<title>名片工作室（测试替身）</title></head><body><h1>名片工作室（测试替身）</h1>" +
                "<p><label>姓名 <input id=\"name\"></label></p><p><label>头像 <input type=\"file\" accept=\"image/*\"></label></p>" +
                "<button onclick=\"save()\">导出名片</button><script>function save(){var t='名片：'+document.getElementById('name').value;" +
                "FortyFiveNameCard.saveBase64('data:text/plain;base64,'+btoa(unescape(encodeURIComponent(t))),'名片.txt');}</script></body></html>",
        )
    }
}
