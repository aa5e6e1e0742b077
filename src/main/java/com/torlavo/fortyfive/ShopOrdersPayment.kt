/*
 * Starts a payment for one order by posting its id and channel, then opens the returned payment
 * URL or shows a fallback message. In every outcome it clears the paying flag and bumps the
 * refresh counter so the caller reloads.
 */
package com.torlavo.fortyfive

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun payShopOrder(
    order: JSONObject,
    client: ApiClient,
    context: Context,
    messageState: MutableState<String>,
    payingState: MutableState<Boolean>,
    refreshState: MutableIntState,
) {
    val id = order.optInt("id")
    // Any method that isOnlinePaymentMethod rejects is sent as "gateway" instead.
    val paymentMethod = order.optString("payment_method").let { method -> if (isOnlinePaymentMethod(method)) method else "gateway" }
    runCatching {
        val payload = NativeAppContracts.paymentCreatePayload(
            orderId = id,
            channel = paymentMethod,
        )
        client.post("/api/payments/create", payload)
    }.onSuccess { response ->
        val payment = asJsonObject(response.data).optJSONObject("payment") ?: JSONObject()
        val paymentUrl = cleanDisplayText(payment.optString("payment_url"))
        if (paymentUrl.isNotBlank()) {
            openUrl(context, paymentUrl)
            messageState.value = "支付页面已打开，付款后返回并刷新支付状态。"
        } else {
            messageState.value = "付款链接暂不可用，请按付款说明完成付款。"
        }
    }.onFailure { error ->
        messageState.value = displayMessage(error.message, "发起支付失败。")
    }
    payingState.value = false
    refreshState.intValue = refreshState.intValue + 1
}
