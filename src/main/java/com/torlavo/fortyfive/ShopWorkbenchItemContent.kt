/*
 * Draws the current shop page inside a lazy list item and connects each page's callbacks to the
 * shared states passed into the constructor. All navigation is done by writing pageState, which
 * moves the user between Catalog, Detail, Cart, Checkout and Success when the next recomposition
 * happens. Cart changes go through updateQuantity with an absolute count rather than a delta.
 * Checkout submission starts submitShopCheckout in the supplied scope and hands it the state
 * holders themselves, so it can write the cart, orders, page and message directly.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no state of its own, because every value lives in the injected state holders, so whoever
 * owns those holders sees the same data that this class renders and changes.
 */
internal class ShopWorkbenchItemContent(
    private val openProduct: (Int) -> Unit,
    private val updateQuantity: (Int, Int) -> Unit,
    private val user: NativeUser,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val startPayment: (Int, String) -> Unit,
    private val onOpenFeatureRoute: (Screen, String) -> Unit,
    private val pageState: MutableState<ShopPage>,
    private val productsState: MutableState<JSONArray>,
    private val selectedCategoryState: MutableState<String>,
    private val quantitiesState: MutableState<Map<Int, Int>>,
    private val loadingState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val selectedProductIdState: MutableIntState,
    private val cartSnapshotState: MutableState<JSONObject>,
    private val paymentConfigState: MutableState<JSONObject>,
    private val submittingState: MutableState<Boolean>,
    private val createdOrdersState: MutableState<JSONArray>,
    private val payingOrderIdState: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The when reads each state's value during composition, which subscribes this item to
        // those states, so any change to them redraws the page currently shown.
        when (pageState.value) {
            ShopPage.Catalog -> ShopCatalogPage(
                products = productsState.value,
                selectedCategory = selectedCategoryState.value,
                cartCount = quantitiesState.value.values.sum(),
                loading = loadingState.value,
                message = messageState.value,
                onSelectCategory = { selectedCategoryState.value = it },
                onOpenProduct = openProduct,
                onAddToCart = { productId -> updateQuantity(productId, (quantitiesState.value[productId] ?: 0) + 1) },
                onOpenCart = { pageState.value = ShopPage.Cart },
            )
            ShopPage.Detail -> ShopProductDetailPage(
                product = productById(productsState.value, selectedProductIdState.intValue),
                quantity = quantitiesState.value[selectedProductIdState.intValue] ?: 0,
                onBack = { pageState.value = ShopPage.Catalog },
                onAddToCart = { updateQuantity(selectedProductIdState.intValue, (quantitiesState.value[selectedProductIdState.intValue] ?: 0) + 1) },
                onOpenCart = { pageState.value = ShopPage.Cart },
            )
            // The cart passes updateQuantity through unchanged, so the page itself chooses the new
            // absolute count.
            ShopPage.Cart -> ShopCartPage(
                products = productsState.value,
                quantities = quantitiesState.value,
                cartSnapshot = cartSnapshotState.value,
                message = messageState.value,
                onBackToCatalog = { pageState.value = ShopPage.Catalog },
                onChangeQuantity = updateQuantity,
                onOpenCheckout = { pageState.value = ShopPage.Checkout },
            )
            ShopPage.Checkout -> ShopCheckoutPage(
                client = client,
                user = user,
                quantities = quantitiesState.value,
                cartSnapshot = cartSnapshotState.value,
                paymentConfig = paymentConfigState.value,
                submitting = submittingState.value,
                message = messageState.value,
                onBackToCart = { pageState.value = ShopPage.Cart },
                onSubmit = { buyerName, buyerPhone, paymentMethod, paymentNote, cartJson ->
                    submittingState.value = true
                    messageState.value = ""
                    scope.launch {
                        // The checkout form's cartJson argument is passed on as the shipping
                        // address. The state holders are passed instead of their values so the
                        // coroutine can update them after it resumes.
                        submitShopCheckout(
                            client = client,
                            buyerName = buyerName,
                            buyerPhone = buyerPhone,
                            paymentMethod = paymentMethod,
                            paymentNote = paymentNote,
                            shippingAddress = cartJson,
                            quantities = quantitiesState,
                            createdOrders = createdOrdersState,
                            cartSnapshot = cartSnapshotState,
                            page = pageState,
                            message = messageState,
                            submitting = submittingState,
                        )
                    }
                },
            )
            // Payment is handed off to the caller's startPayment. The orders and entitlements
            // buttons both open Screen.Me with a route key.
            ShopPage.Success -> ShopCheckoutSuccessPage(
                orders = createdOrdersState.value,
                paymentConfig = paymentConfigState.value,
                message = messageState.value,
                payingOrderId = payingOrderIdState.intValue,
                onStartPayment = startPayment,
                onOpenOrders = { onOpenFeatureRoute(Screen.Me, "me-orders") },
                onOpenEntitlements = { onOpenFeatureRoute(Screen.Me, "me-entitlements") },
                onBackToCatalog = { pageState.value = ShopPage.Catalog },
            )
        }
    }
}
