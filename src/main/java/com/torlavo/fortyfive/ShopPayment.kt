/*
 * Asks the server to create a payment for one order, opens the returned payment link, and reports
 * the outcome through the shared message state. After either result is handled, the paying-order
 * id goes back to 0.
 */
package com.torlavo.fortyfive

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun startShopPayment(
    client: ApiClient,
    orderId: Int,
    channel: String,
    context: Context,
    messageState: MutableState<String>,
    payingOrderIdState: MutableIntState,
) {
    // Only building the payload and sending the POST are guarded here, so an exception from either
    // one produces the failure message.
    runCatching {
        val payload = NativeAppContracts.paymentCreatePayload(orderId, channel)
        client.post("/api/payments/create", payload)
    }.onSuccess { response ->
        // Response parsing runs outside runCatching, so its errors are not reported as a failed payment
        val payment = asJsonObject(response.data).optJSONObject("payment") ?: JSONObject()
        val url = cleanDisplayText(payment.optString("payment_url"))
        // The cleaned url decides the branch: a blank value means there is no link to open, and
        // the user gets the fallback instructions instead.
        if (url.isNotBlank()) {
            openUrl(context, url)
            messageState.value = "支付页面已打开，付款后返回订单页刷新状态。"
        } else {
            messageState.value = "付款链接暂不可用，请按付款说明完成支付。"
        }
    }.onFailure { error ->
        messageState.value = displayMessage(error.message, "发起支付失败。")
    }
    // This runs after either the success handler or the failure handler has finished, so the id is
    // cleared whether the request failed or not.
    payingOrderIdState.intValue = 0
}
