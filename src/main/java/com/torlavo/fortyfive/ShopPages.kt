/*
 * The shop (me-shop): the pages ShopWorkbenchItemContent composes (catalogue with category chips,
 * product detail, cart, checkout, success), the payment options and texts checkout shows, and
 * ShopWorkbenchScreen, which owns the shop's state, loads the catalogue, the cart and the payment
 * settings, and shows the server's cart snapshot after each quantity change.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/** Every payment method shopCheckoutPayload accepts, with its label; the first three are online. */
val shopPaymentMethods = listOf(
    "wechat" to "微信支付",
    "alipay" to "支付宝",
    "gateway" to "在线支付",
    "offline_transfer" to "银行转账",
    "cash" to "现金",
    "other" to "其他方式",
)

/**
 * optBoolean gives false when the key is missing, so settings that are not loaded yet count as
 * offline.
 */
fun commerceOnlineEnabled(paymentConfig: JSONObject): Boolean = paymentConfig.optBoolean("online_enabled")

/**
 * The server's instructions are used when readable; otherwise a fixed text asks the buyer to note
 * the order number.
 */
fun commercePaymentInstructions(paymentConfig: JSONObject): String =
    readableText(paymentConfig.optString("instructions"), "请按管理员提供的收款方式付款，并在备注中写明订单号。")

/** The methods checkout offers: the online ones only while online payment is on. */
fun shopPaymentOptions(paymentConfig: JSONObject): List<Pair<String, String>> =
    shopPaymentMethods.filter { commerceOnlineEnabled(paymentConfig) || !isOnlinePaymentMethod(it.first) }

/**
 * Unknown codes get the same label as "other".
 */
fun shopPaymentMethodLabel(method: String): String = shopPaymentMethods.firstOrNull { it.first == method }?.second ?: "其他方式"

@Composable
fun ShopCheckoutPaymentOptionLabel(option: Pair<String, String>) = Text(option.second)

/**
 * optInt gives 0 for a product without an id; null when no product matches.
 */
fun productById(products: JSONArray, id: Int): JSONObject? = toObjectList(products).firstOrNull { it.optInt("id") == id }

/** ¥68 for whole amounts, ¥12.50 otherwise. */
fun shopMoney(value: Double): String =
    if (value % 1.0 == 0.0) "¥${value.toLong()}" else "¥" + String.format(Locale.US, "%.2f", value)

/** The cart after setting one product's quantity: 0 or less takes it out, more than 9 counts as 9. */
fun shopQuantitiesWith(quantities: Map<Int, Int>, productId: Int, quantity: Int): Map<Int, Int> =
    if (quantity <= 0) quantities - productId else quantities + (productId to quantity.coerceAtMost(9))

/**
 * Unknown category keys give an empty label.
 */
private fun categoryLabel(key: String): String = NativeAppContracts.shopCategoryOptions.firstOrNull { it.first == key }?.second.orEmpty()

/**
 * Any category other than book, course and agent gets the generic box icon.
 */
private fun categoryIcon(key: String) = when (key) {
    "book" -> Icons.Filled.Book
    "course" -> Icons.Filled.School
    "agent" -> Icons.Filled.AutoAwesome
    else -> Icons.Filled.Inventory2
}

/** What a product gives besides itself: its tokens and the entitlements it opens once paid. */
private fun productGrants(product: JSONObject): String {
    // Tokens appear only when granted_tokens is above 0.
    val tokens = product.optInt("granted_tokens").takeIf { it > 0 }?.let { "含 ${formatMobileTokenCount(it)} Token" }
    val keys = product.stringArray("entitlements")
    // Titles follow catalogue order and are joined with "、". Entitlement keys the catalogue lacks
    // are skipped; if none match, the part is dropped.
    val opens = commerceEntitlementCatalogue.filter { it.key in keys }.joinToString("、") { it.title }.takeIf { it.isNotBlank() }
        ?.let { "付款确认后开通：$it" }
    // Empty when the product grants nothing, and the detail page then hides the panel.
    return listOfNotNull(tokens, opens).joinToString("；")
}

@Composable
private fun ShopMessage(message: String) {
    if (message.isNotBlank()) {
        Text(message, color = brandRed, modifier = Modifier.padding(horizontal = 20.dp).testTag("shop-message"))
    }
}

/**
 * Catalogue page: category chips, a cart button with the count, and one card per product in the
 * chosen category.
 */
@Composable
fun ShopCatalogPage(
    products: JSONArray,
    selectedCategory: String,
    cartCount: Int,
    loading: Boolean,
    message: String,
    onSelectCategory: (String) -> Unit,
    onOpenProduct: (Int) -> Unit,
    onAddToCart: (Int) -> Unit,
    onOpenCart: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        MobileHeader("礼遇商店", "书籍、课程、AI 唐教练与完整套餐", trailing = {
            OutlinedButton(onOpenCart, Modifier.testTag("shop-open-cart")) {
                Icon(Icons.Filled.ShoppingCart, null, Modifier.size(18.dp))
                Text("购物车（$cartCount）")
            }
        })
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A chip is selected when its key equals selectedCategory; tapping it reports the key
            // to the host.
            NativeAppContracts.shopCategoryOptions.forEach { (key, label) ->
                FilterChip(
                    selected = selectedCategory == key,
                    onClick = { onSelectCategory(key) },
                    label = { Text(label) },
                    modifier = Modifier.testTag("shop-category-$key"),
                )
            }
        }
        ShopMessage(message)
        // "all" shows every product; any other key shows only products whose category equals it.
        val shown = toObjectList(products).filter { selectedCategory == "all" || it.optString("category") == selectedCategory }
        // While loading, the spinner shows above whatever products are already loaded; the empty
        // text shows only once loading has finished.
        if (loading) {
            MobileLoadStatus(true, "") {}
        } else if (shown.isEmpty()) {
            MobileEmpty("shop-empty", "这个分类暂时没有商品。")
        }
        shown.forEach { product ->
            val id = product.optInt("id")
            CardBlock(Modifier.clickable { onOpenProduct(id) }.testTag("shop-product-$id")) {
                VisualCardHeader(
                    readableText(product.optString("title"), "商品"),
                    categoryLabel(product.optString("category")),
                    categoryIcon(product.optString("category")),
                    brandRed,
                    shopMoney(product.optDouble("price", 0.0)),
                )
                val description = readableText(product.optString("description"))
                if (description.isNotBlank()) Text(description, color = muted, style = MaterialTheme.typography.bodyMedium)
                // The button handles its own tap, so adding to the cart does not also open the
                // product.
                Button({ onAddToCart(id) }, Modifier.testTag("shop-add-$id")) { Text("加入购物车") }
            }
        }
    }
}

/**
 * Product detail page: price, how many of the product are in the cart, description, grants and
 * cart buttons; a null product shows only a not-found text.
 */
@Composable
fun ShopProductDetailPage(
    product: JSONObject?,
    quantity: Int,
    onBack: () -> Unit,
    onAddToCart: () -> Unit,
    onOpenCart: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (product == null) {
            MobileEmpty("商品不存在或已下架。")
        } else {
            MobileHeader(readableText(product.optString("title"), "商品"), categoryLabel(product.optString("category")))
            CardBlock {
                VisualCardHeader("价格", "购物车中已有 $quantity 件", categoryIcon(product.optString("category")), brandRed, shopMoney(product.optDouble("price", 0.0)))
                val description = readableText(product.optString("description"))
                if (description.isNotBlank()) Text(description, color = ink, style = MaterialTheme.typography.bodyMedium)
                val grants = productGrants(product)
                if (grants.isNotBlank()) FocusPanel("购买后获得", grants)
                Button(onAddToCart, Modifier.fillMaxWidth().testTag("shop-detail-add")) { Text("加入购物车") }
                OutlinedButton(onOpenCart, Modifier.fillMaxWidth()) { Text("查看购物车") }
            }
        }
        // Back is shown in both cases, so a missing product still leads out.
        TextButton(onBack, Modifier.padding(horizontal = 12.dp)) { Text("返回商店") }
    }
}

/**
 * Cart page: a line with minus and plus buttons per product in quantities, the server's totals,
 * and the checkout button.
 */
@Composable
fun ShopCartPage(
    products: JSONArray,
    quantities: Map<Int, Int>,
    cartSnapshot: JSONObject,
    message: String,
    onBackToCatalog: () -> Unit,
    onChangeQuantity: (Int, Int) -> Unit,
    onOpenCheckout: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        MobileHeader("购物车")
        if (quantities.isEmpty()) MobileEmpty("shop-cart-empty", "购物车还是空的，先去挑选商品吧。")
        // Sorted by product id, so lines keep a fixed order whatever order the map has.
        quantities.entries.sortedBy { it.key }.forEach { (id, quantity) ->
            val product = productById(products, id) ?: JSONObject()
            CardBlock(Modifier.testTag("shop-cart-line-$id")) {
                Text(readableText(product.optString("title"), "商品"), fontWeight = FontWeight.Bold, color = ink)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(shopMoney(product.optDouble("price", 0.0)), color = muted, modifier = Modifier.weight(1f))
                    // Going below 1 removes the line, because shopQuantitiesWith drops quantities
                    // of 0 or less.
                    IconButton({ onChangeQuantity(id, quantity - 1) }, Modifier.testTag("shop-cart-minus-$id")) { Icon(Icons.Filled.Remove, "减少") }
                    Text("$quantity", fontWeight = FontWeight.Bold, modifier = Modifier.testTag("shop-cart-quantity-$id"))
                    // Disabled at 9, the same cap shopQuantitiesWith applies.
                    IconButton({ onChangeQuantity(id, quantity + 1) }, Modifier.testTag("shop-cart-plus-$id"), enabled = quantity < 9) {
                        Icon(Icons.Filled.Add, "增加")
                    }
                }
            }
        }
        // The totals are the server's snapshot of the cart, not a sum made here.
        Text(
            "共 ${cartSnapshot.optInt("total_quantity")} 件，合计 ${shopMoney(cartSnapshot.optDouble("total_amount", 0.0))}",
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp).testTag("shop-cart-total"),
        )
        ShopMessage(message)
        Column(Modifier.padding(horizontal = 16.dp)) {
            // Checkout needs at least one line in quantities.
            Button(onOpenCheckout, Modifier.fillMaxWidth().testTag("shop-checkout"), enabled = quantities.isNotEmpty()) { Text("去结算") }
            TextButton(onBackToCatalog) { Text("继续选购") }
        }
    }
}

/**
 * The buyer starts as the signed-in user; the address is the one picked, else the default one,
 * else the first of the user's addresses (none sends an empty object, which the server refuses
 * for books).
 */
@Composable
internal fun ShopCheckoutPage(
    client: ApiClient,
    user: NativeUser,
    quantities: Map<Int, Int>,
    cartSnapshot: JSONObject,
    paymentConfig: JSONObject,
    submitting: Boolean,
    message: String,
    onBackToCart: () -> Unit,
    onSubmit: (String, String, String, String, JSONObject) -> Unit,
) {
    // Taken from the user once; later changes to user do not overwrite what was typed.
    val buyerName = remember { mutableStateOf(user.name) }
    val buyerPhone = remember { mutableStateOf(user.phone) }
    val paymentOptions = shopPaymentOptions(paymentConfig)
    // Keyed on paymentConfig, so new settings reset the choice to the first offered method, which
    // then always exists.
    val paymentMethod = remember(paymentConfig) { mutableStateOf(paymentOptions.first().first) }
    val paymentNote = remember { mutableStateOf("") }
    // 0 means nothing picked yet, which sends the lookup below to the default address.
    val pickedAddress = remember { mutableIntStateOf(0) }
    val (refreshToken, reload) = rememberMobileRefresh()
    // reload gives a new refreshToken, which reloads the addresses; it is also the retry action of
    // the status row.
    val addressLoad by mobileLoad(client, AddressPath, refreshToken) { body -> body.objects("items").map { MobileAddress.parse(it) } }
    val addresses = addressLoad.data.orEmpty()
    // Example: nothing picked (0) and addresses A and B with B marked default gives B; with none
    // marked default it gives A; with no addresses it gives null.
    val address = addresses.firstOrNull { it.id == pickedAddress.intValue } ?: addresses.firstOrNull { it.isDefault } ?: addresses.firstOrNull()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        MobileHeader("确认订单")
        CardBlock {
            VisualCardHeader(
                "订单商品",
                "共 ${quantities.values.sum()} 件",
                Icons.Filled.ReceiptLong,
                brandRed,
                shopMoney(cartSnapshot.optDouble("total_amount", 0.0)),
            )
            cartSnapshot.objectArray("items").forEach { line ->
                Text("${readableText(line.optString("title"), "商品")} × ${line.optInt("quantity")}  ${shopMoney(line.optDouble("amount", 0.0))}", color = ink)
            }
        }
        CardBlock {
            VisualCardHeader("购买人", "默认使用当前账号，可修改", Icons.Filled.Person, brandBlue)
            AppTextField("购买人姓名", buyerName.value, { buyerName.value = it })
            AppTextField("购买人手机号", buyerPhone.value, { buyerPhone.value = it })
        }
        CardBlock {
            VisualCardHeader("收货地址", "书籍按这个地址寄出", Icons.Filled.LocationOn, brandBlue)
            MobileLoadStatus(addressLoad.loading, addressLoad.error, reload)
            if (!addressLoad.loading && addressLoad.error.isBlank() && addresses.isEmpty()) {
                Text("还没有收货地址，请先在「我的 › 收货地址」中添加。", color = muted)
            }
            addresses.forEach { item ->
                Row(
                    Modifier.fillMaxWidth().clickable { pickedAddress.intValue = item.id }.testTag("shop-address-${item.id}"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Compared with the resolved address, so the default one shows as selected
                    // before any tap.
                    RadioButton(selected = item.id == address?.id, onClick = { pickedAddress.intValue = item.id })
                    Column(Modifier.weight(1f)) {
                        Text("${item.name}  ${maskPhone(item.phone)}", color = ink)
                        Text(item.fullAddress, color = muted, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        CardBlock { ShopCheckoutPaymentBlock(paymentConfig, paymentOptions, paymentMethod, paymentNote)(this) }
        ShopMessage(message)
        Column(Modifier.padding(horizontal = 16.dp)) {
            Button(
                onClick = { onSubmit(buyerName.value, buyerPhone.value, paymentMethod.value, paymentNote.value, address?.payload() ?: JSONObject()) },
                enabled = !submitting,
                modifier = Modifier.fillMaxWidth().testTag("shop-submit"),
            ) { ShopCheckoutSubmitButtonContent(submitting)(this) }
            TextButton(onBackToCart) { Text("返回购物车") }
        }
    }
}

/**
 * Success page: one card per created order with its status, a pay button for unpaid orders while
 * online payment is on, and routes to orders, entitlements and the shop.
 */
@Composable
fun ShopCheckoutSuccessPage(
    orders: JSONArray,
    paymentConfig: JSONObject,
    message: String,
    payingOrderId: Int,
    onStartPayment: (Int, String) -> Unit,
    onOpenOrders: () -> Unit,
    onOpenEntitlements: () -> Unit,
    onBackToCatalog: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        MobileHeader("订单已提交", "付款确认后自动开通权益")
        if (message.isNotBlank()) Text(message, color = ink, modifier = Modifier.padding(horizontal = 20.dp).testTag("shop-message"))
        toObjectList(orders).forEach { order ->
            val id = order.optInt("id")
            val method = order.optString("payment_method")
            CardBlock(Modifier.testTag("shop-order-$id")) {
                VisualCardHeader(
                    readableText(order.optString("title"), "订单"),
                    "订单号 ${readableText(order.optString("order_no"))} · ${order.optInt("quantity")} 件 · ${shopMoney(order.optDouble("amount", 0.0))}",
                    Icons.Filled.ReceiptLong,
                    brandRed,
                    shopOrderStatusLabel(order.optString("status")),
                )
                Text("付款方式：${shopPaymentMethodLabel(method)}", color = muted)
                if (order.optString("status") == "unpaid") {
                    if (commerceOnlineEnabled(paymentConfig)) {
                        Button(
                            { onStartPayment(id, if (isOnlinePaymentMethod(method)) method else "gateway") },
                            Modifier.fillMaxWidth().testTag("shop-pay-$id"),
                            enabled = payingOrderId == 0,
                        ) { ShopCheckoutSuccessButtonContent(payingOrderId, id)(this) }
                    } else {
                        FocusPanel("付款说明", commercePaymentInstructions(paymentConfig), "管理员确认到账后自动开通权益。")
                    }
                }
            }
        }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onOpenOrders, Modifier.testTag("shop-open-orders")) { Text("查看我的订单") }
            OutlinedButton(onOpenEntitlements) { Text("查看我的权益") }
        }
        TextButton(onBackToCatalog, Modifier.padding(horizontal = 12.dp)) { Text("继续购物") }
    }
}

/**
 * The shop's host: it owns every state ShopWorkbenchItemContent works on. A quantity change shows
 * at once and is posted as the whole cart; the server's snapshot then replaces the totals.
 */
@Composable
fun ShopWorkbenchScreen(client: ApiClient, user: NativeUser, onOpenFeatureRoute: (Screen, String) -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The page to show; the shop starts on the catalogue.
    val page = remember { mutableStateOf(ShopPage.Catalog) }
    val products = remember { mutableStateOf(JSONArray()) }
    val selectedCategory = remember { mutableStateOf("all") }
    val quantities = remember { mutableStateOf(emptyMap<Int, Int>()) }
    val loading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf("") }
    // The product the detail page shows; 0 until one is opened.
    val selectedProductId = remember { mutableIntStateOf(0) }
    val cartSnapshot = remember { mutableStateOf(JSONObject()) }
    val paymentConfig = remember { mutableStateOf(JSONObject()) }
    val submitting = remember { mutableStateOf(false) }
    val createdOrders = remember { mutableStateOf(JSONArray()) }
    // The id of the order whose payment is starting; 0 means none.
    val payingOrderId = remember { mutableIntStateOf(0) }
    // Keyed on client only, so unlike the orders and entitlements screens the shop does not reload
    // on resume.
    LaunchedEffect(client) {
        // The products come last: nothing can be added to the cart before the stored cart is in.
        try {
            val cart = client.get(NativeAppContracts.shopCartPath).data.requiredObject()
            cartSnapshot.value = cart
            // The saved cart becomes the local quantities; if a product id appears twice,
            // associate keeps its last line.
            quantities.value = cart.objectArray("items").associate { it.optInt("product_id") to it.optInt("quantity") }
            paymentConfig.value = client.get(NativeAppContracts.paymentConfigPath).data.requiredObject()
            products.value = client.get(NativeAppContracts.productsPath).data.requiredObject().firstArray("items")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            message.value = mobileError(error)
        }
        // Cleared after a failure too; the steps not reached keep their empty defaults.
        loading.value = false
    }
    // Posts go one at a time, each with the cart as it is by then, so the last answer is the
    // snapshot of the last change.
    val cartPosts = remember { Mutex() }
    // Remembered per client, so the same lambda is handed down until the client changes.
    val updateQuantity = remember(client) {
        { productId: Int, quantity: Int ->
            quantities.value = shopQuantitiesWith(quantities.value, productId, quantity)
            scope.launch {
                try {
                    cartPosts.withLock {
                        // The payload is built only once the lock is held, so a post that waited
                        // sends the cart with every tap made meanwhile, and the last post carries
                        // the final cart.
                        val payload = NativeAppContracts.shopCartPayload(quantities.value)
                        cartSnapshot.value = client.post(NativeAppContracts.shopCartPath, payload).data.requiredObject()
                    }
                    // Cleared only after a successful post, so a new success hides an older error.
                    message.value = ""
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // On failure the local quantities keep the change but the snapshot does not,
                    // so totals can differ from the lines until a later post succeeds.
                    message.value = mobileError(error)
                }
            }
            // The explicit Unit makes the lambda's type (Int, Int) -> Unit instead of one that
            // returns the launched Job.
            Unit
        }
    }
    val content = ShopWorkbenchItemContent(
        openProduct = { id -> selectedProductId.intValue = id; page.value = ShopPage.Detail },
        updateQuantity = updateQuantity,
        user = user,
        scope = scope,
        client = client,
        startPayment = { id, channel ->
            payingOrderId.intValue = id
            scope.launch { startShopPayment(client, id, channel, context, message, payingOrderId) }
        },
        onOpenFeatureRoute = onOpenFeatureRoute,
        pageState = page,
        productsState = products,
        selectedCategoryState = selectedCategory,
        quantitiesState = quantities,
        loadingState = loading,
        messageState = message,
        selectedProductIdState = selectedProductId,
        cartSnapshotState = cartSnapshot,
        paymentConfigState = paymentConfig,
        submittingState = submitting,
        createdOrdersState = createdOrders,
        payingOrderIdState = payingOrderId,
    )
    LazyColumn(Modifier.fillMaxSize().testTag("shop-screen"), contentPadding = PaddingValues(bottom = 24.dp)) {
        // The whole shop is one lazy item; content draws whichever page is current.
        item { content(this) }
    }
}
