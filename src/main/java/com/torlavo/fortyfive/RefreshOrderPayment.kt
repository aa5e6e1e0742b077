/*
 * Asks the server for one order's payment status and writes a readable message into Compose state;
 * if the reply has no payment object, the not-yet-paid text is shown.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun refreshOrderPayment(
    client: ApiClient,
    order: JSONObject,
    message: MutableState<String>,
    refresh: MutableIntState,
    refreshingPayment: MutableState<Boolean>
) {
    runCatching {
        client.get(NativeAppContracts.paymentStatusPath(order.optInt("id")))
    }.onSuccess { data ->
        val payment = data.data.asJsonObject().optJSONObject("payment")
        message.value = if (payment == null) {
            "尚未发起在线支付。"
        } else {
            "当前支付状态：${commercePaymentStatusLabel(payment.optString("status"))}。"
        }
    }.onFailure { message.value = it.message.displayMessage("支付状态刷新失败。") }
    // Runs after success and failure alike, so the counter is bumped and the busy flag cleared on
    // both outcomes.
    refresh.intValue += 1
    refreshingPayment.value = false
}
