/*
 * My orders (me-orders): the list page with its filter chips, the detail page with pay and
 * refresh-status buttons, the labels both show for server codes, and ShopOrdersScreen, which owns
 * the state ShopOrdersScreenItemContent works on and reloads the orders whenever refresh moves.
 */
package com.torlavo.fortyfive

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** The order list's filters: key and label. */
val shopOrderFilters = listOf("all" to "全部", "unpaid" to "待付款", "paid" to "已付款")

/** Whether the order shows under the filter; confirmed orders count as paid. */
fun shopOrderMatches(order: JSONObject, filter: String): Boolean = when (filter) {
    "unpaid" -> order.optString("status") == "unpaid"
    "paid" -> order.optString("status") in setOf("paid", "confirmed")
    else -> true
}

/**
 * These three codes are the first three entries of shopPaymentMethods; an order paid any other way
 * is offered the gateway channel on the success page.
 */
fun isOnlinePaymentMethod(method: String): Boolean = method in setOf("wechat", "alipay", "gateway")

/**
 * Payment states, kept apart from order states; any unknown code shows as "处理中". Example:
 * "succeeded" maps to "已支付" and "refunding" falls to "处理中".
 */
fun commercePaymentStatusLabel(status: String): String = when (status) {
    "pending", "unpaid", "created" -> "待支付"
    "paid", "succeeded" -> "已支付"
    "failed" -> "支付失败"
    "closed", "expired", "cancelled" -> "已关闭"
    else -> "处理中"
}

/**
 * Order states; an unknown code such as "shipped" also shows as "处理中".
 */
fun shopOrderStatusLabel(status: String): String = when (status) {
    "unpaid" -> "待付款"
    "paid" -> "已付款"
    "confirmed" -> "已确认"
    "cancelled" -> "已取消"
    "refunded" -> "已退款"
    else -> "处理中"
}

/**
 * The same test as the "paid" filter, used for the green colour and for the paid-only buttons.
 */
private fun orderPaid(order: JSONObject) = order.optString("status") in setOf("paid", "confirmed")

/**
 * Stateless list page: it renders what the host passes and reports filter changes, refresh taps
 * and order taps back through the callbacks.
 */
@Composable
fun ShopOrderListPage(
    orders: JSONArray,
    selectedFilter: String,
    loading: Boolean,
    message: String,
    onFilterChanged: (String) -> Unit,
    onRefresh: () -> Unit,
    onOpenOrder: (JSONObject) -> Unit,
) {
    // The header counts every order; only the cards below follow the filter.
    val all = toObjectList(orders)
    val shown = all.filter { shopOrderMatches(it, selectedFilter) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        MobileHeader("我的订单", "共 ${all.size} 笔", trailing = {
            IconButton(onRefresh, enabled = !loading) { Icon(Icons.Filled.Refresh, null) }
        }, trailingDescription = "刷新")
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per filter, built by index into shopOrderFilters.
            items(shopOrderFilters.size) { with(ShopOrderListPageChipItem(shopOrderFilters, selectedFilter, onFilterChanged)) { Item(it) } }
        }
        if (message.isNotBlank()) Text(message, color = brandRed, modifier = Modifier.padding(horizontal = 20.dp).testTag("order-message"))
        // The spinner shows only when nothing is loaded yet; during a reload the old list stays
        // visible.
        if (loading && all.isEmpty()) MobileLoadStatus(true, "") {}
        // Also shows when orders exist but none match the chosen filter.
        if (!loading && shown.isEmpty()) MobileEmpty("order-empty", "这里还没有订单。")
        shown.forEach { order ->
            CardBlock(Modifier.clickable { onOpenOrder(order) }.testTag("order-${order.optInt("id")}")) {
                VisualCardHeader(
                    readableText(order.optString("title"), "订单"),
                    "${order.optInt("quantity")} 件 · ${shopMoney(order.optDouble("amount", 0.0))} · ${cleanDate(order.optString("created_at")).take(16)}",
                    Icons.Filled.ReceiptLong,
                    if (orderPaid(order)) Color(0xFF2F7D5B) else brandRed,
                    shopOrderStatusLabel(order.optString("status")),
                )
            }
        }
    }
}

/**
 * Detail page for one order: its data, shipping address, payment actions while unpaid and
 * follow-up routes once paid.
 */
@Composable
fun ShopOrderDetailPage(
    order: JSONObject,
    paymentConfig: JSONObject,
    message: String,
    paying: Boolean,
    refreshingPayment: Boolean,
    onClearOrder: () -> Unit,
    onPay: () -> Unit,
    onRefreshPayment: () -> Unit,
    onOpenMe: () -> Unit,
    onOpenWorkspace: () -> Unit,
) {
    val id = order.optInt("id")
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        MobileHeader("订单详情", "订单号 ${readableText(order.optString("order_no"))}")
        CardBlock(Modifier.testTag("order-detail")) {
            VisualCardHeader(
                readableText(order.optString("title"), "订单"),
                "${order.optInt("quantity")} 件 · ${shopMoney(order.optDouble("amount", 0.0))}",
                Icons.Filled.ReceiptLong,
                if (orderPaid(order)) Color(0xFF2F7D5B) else brandRed,
                shopOrderStatusLabel(order.optString("status")),
            )
            Text("付款方式：${shopPaymentMethodLabel(order.optString("payment_method"))}", color = muted)
            Text("下单时间：${cleanDate(order.optString("created_at"))}", color = muted)
            // Orders without a shipping_address object skip the address line entirely.
            order.optJSONObject("shipping_address")?.let { address ->
                Text(
                    "收货：${readableText(address.optString("recipient_name"))} ${maskPhone(address.optString("phone"))} " +
                        listOf("province", "city", "district", "street").joinToString(" ") { readableText(address.optString(it)) },
                    color = muted,
                )
            }
        }
        if (message.isNotBlank()) Text(message, color = ink, modifier = Modifier.padding(horizontal = 20.dp).testTag("order-message"))
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Pay and refresh only make sense for unpaid orders; other statuses show neither.
            if (order.optString("status") == "unpaid") {
                if (commerceOnlineEnabled(paymentConfig)) {
                    Button(onPay, Modifier.fillMaxWidth().testTag("order-pay"), enabled = !paying) {
                        // Passes the order's id as the paying id while paying and 0 otherwise, 0
                        // being the value the success page uses when no payment runs.
                        ShopCheckoutSuccessButtonContent(if (paying) id else 0, id)(this)
                    }
                } else {
                    // Offline payment: the instructions replace the pay button and the admin
                    // confirms the payment.
                    FocusPanel("付款说明", commercePaymentInstructions(paymentConfig), "管理员确认到账后自动开通权益。")
                }
                // Offered for offline orders too, so a user can pick up a confirmation made by the
                // admin.
                OutlinedButton(onRefreshPayment, Modifier.fillMaxWidth().testTag("order-refresh-payment"), enabled = !refreshingPayment) {
                    Text(if (refreshingPayment) "正在刷新" else "刷新支付状态")
                }
            }
            if (orderPaid(order)) {
                Button(onOpenMe, Modifier.fillMaxWidth().testTag("order-open-entitlements")) { Text("查看我的权益") }
                // Only course and bundle products lead to the learning workspace.
                if (order.optString("product_type") in setOf("course", "bundle")) {
                    OutlinedButton(onOpenWorkspace, Modifier.fillMaxWidth()) { Text("去学习") }
                }
            }
            TextButton(onClearOrder) { Text("返回订单列表") }
        }
    }
}

/**
 * The orders' host. Each reload also re-reads the open order from the new list, so its detail page
 * shows the status the server now has; back from a detail page returns to the list.
 */
@Composable
fun ShopOrdersScreen(client: ApiClient, onOpenFeatureRoute: (Screen, String) -> Unit) {
    // The pay and refresh launches run in this composition's scope.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The open order; null means the list page shows.
    val selectedOrder = remember { mutableStateOf<JSONObject?>(null) }
    val orders = remember { mutableStateOf(JSONArray()) }
    val selectedFilter = remember { mutableStateOf("all") }
    val loading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf("") }
    val refresh = remember { mutableIntStateOf(0) }
    val paymentConfig = remember { mutableStateOf(JSONObject()) }
    val paying = remember { mutableStateOf(false) }
    val refreshingPayment = remember { mutableStateOf(false) }
    val (resumeToken, _) = rememberMobileRefresh()
    // Reruns when the client changes, when refresh is bumped after a payment step, and on each
    // resume token.
    LaunchedEffect(client, refresh.intValue, resumeToken) {
        loading.value = true
        try {
            val items = client.get(NativeAppContracts.ordersPath).data.requiredObject().firstArray("items")
            orders.value = items
            // The open order is matched by id in the fresh list; if the list no longer has it, the
            // old object stays so the detail page does not vanish.
            selectedOrder.value?.let { open ->
                selectedOrder.value = toObjectList(items).firstOrNull { it.optInt("id") == open.optInt("id") } ?: open
            }
            // Loaded after the orders, so a failed order load also skips the payment settings this
            // round.
            paymentConfig.value = client.get(NativeAppContracts.paymentConfigPath).data.requiredObject()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failed load leaves the previous orders and the open order in place.
            message.value = mobileError(error)
        }
        // Set after success and after failure; not reached when a restart cancels the load.
        loading.value = false
    }
    // Enabled only while an order is open, so on the list page back falls through to the outer
    // handlers.
    BackHandler(enabled = selectedOrder.value != null) { selectedOrder.value = null }
    // Both callbacks set their busy flag before launching, so the buttons disable in the same
    // frame; the launched steps get message, busy flag and refresh states to update.
    val content = ShopOrdersScreenItemContent(
        payOrder = { order ->
            paying.value = true
            scope.launch { payShopOrder(order, client, context, message, paying, refresh) }
        },
        refreshOrderPayment = { order ->
            refreshingPayment.value = true
            scope.launch { refreshOrderPayment(client, order, message, refresh, refreshingPayment) }
        },
        onOpenFeatureRoute = onOpenFeatureRoute,
        selectedOrderState = selectedOrder,
        ordersState = orders,
        selectedFilterState = selectedFilter,
        loadingState = loading,
        messageState = message,
        refreshState = refresh,
        paymentConfigState = paymentConfig,
        payingState = paying,
        refreshingPaymentState = refreshingPayment,
    )
    // The whole screen is one lazy item that draws either the list or the detail page.
    LazyColumn(Modifier.fillMaxSize().testTag("order-screen"), contentPadding = PaddingValues(bottom = 24.dp)) {
        item { with(content) { Content() } }
    }
}
