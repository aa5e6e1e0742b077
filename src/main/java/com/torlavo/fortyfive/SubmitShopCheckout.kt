/*
 * Sends the cart quantities with the buyer, payment and shipping details as one checkout request,
 * then updates the shared Compose state from the reply. On success the created orders are kept,
 * the cart quantities and snapshot are emptied and the page moves to Success. On failure only the
 * message changes, so the cart stays as it was.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun submitShopCheckout(
    client: ApiClient,
    buyerName: String,
    buyerPhone: String,
    paymentMethod: String,
    paymentNote: String,
    shippingAddress: JSONObject,
    quantities: MutableState<Map<Int, Int>>,
    createdOrders: MutableState<JSONArray>,
    cartSnapshot: MutableState<JSONObject>,
    page: MutableState<ShopPage>,
    message: MutableState<String>,
    submitting: MutableState<Boolean>
) {
    runCatching {
        val payload = NativeAppContracts.shopCheckoutPayload(
            quantities = quantities.value,
            buyerName = buyerName,
            buyerPhone = buyerPhone,
            paymentMethod = paymentMethod,
            paymentNote = paymentNote,
            shippingAddress = shippingAddress
        )
        client.post("/api/shop-cart/checkout", payload)
    }.onSuccess { result ->
        val data = result.data.asJsonObject()
        createdOrders.value = data.firstArray("orders")
        quantities.value = emptyMap()
        cartSnapshot.value = JSONObject()
        page.value = ShopPage.Success
        message.value = data.optString("message").displayMessage("订单已提交。")
    }.onFailure { message.value = it.message.displayMessage("结算失败。") }
    // Cleared after either outcome, so the submit control is released.
    submitting.value = false
}
