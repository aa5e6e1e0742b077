/*
 * Shows the order list when no order is selected and the detail page for the selected one, wiring
 * each page's callbacks to the shared state holders passed in. Selecting or clearing an order,
 * changing the filter and requesting a refresh happen only by writing those holders. Paying,
 * refreshing payment and navigation are handed to the injected functions.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONArray
import org.json.JSONObject

class ShopOrdersScreenItemContent(
    private val payOrder: (JSONObject) -> Unit,
    private val refreshOrderPayment: (JSONObject) -> Unit,
    private val onOpenFeatureRoute: (Screen, String) -> Unit,
    private val selectedOrderState: MutableState<JSONObject?>,
    private val ordersState: MutableState<JSONArray>,
    private val selectedFilterState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val refreshState: MutableIntState,
    private val paymentConfigState: MutableState<JSONObject>,
    private val payingState: MutableState<Boolean>,
    private val refreshingPaymentState: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val selectedOrder = selectedOrderState.value
        if (selectedOrder == null) {
            ShopOrderListPage(
                orders = ordersState.value,
                selectedFilter = selectedFilterState.value,
                loading = loadingState.value,
                message = messageState.value,
                onFilterChanged = remember { { filter: String -> selectedFilterState.value = filter } },
                onRefresh = remember { { refreshState.intValue = refreshState.intValue + 1 } },
                onOpenOrder = remember { { order: JSONObject -> selectedOrderState.value = order } },
            )
        } else {
            ShopOrderDetailPage(
                order = selectedOrder,
                paymentConfig = paymentConfigState.value,
                message = messageState.value,
                paying = payingState.value,
                refreshingPayment = refreshingPaymentState.value,
                onClearOrder = remember { { selectedOrderState.value = null } },
                onPay = remember(payOrder) { { payOrder(selectedOrderState.value!!) } },
                onRefreshPayment = remember(refreshOrderPayment) {
                    { refreshOrderPayment(selectedOrderState.value!!) }
                },
                onOpenMe = remember(onOpenFeatureRoute) { { onOpenFeatureRoute(Screen.Me, "me-entitlements") } },
                onOpenWorkspace = remember(onOpenFeatureRoute) { { onOpenFeatureRoute(Screen.Work, "work-learning") } },
            )
        }
    }
}
