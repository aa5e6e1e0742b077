/*
 * My entitlements (me-entitlements): the features an entitlement opens, which of them the
 * server's records make available, and ShopEntitlementsScreen: the overview card, one row per
 * available feature that opens it, then the claim of an order paid in an external shop.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray

/** Every feature an entitlement opens: course_access the Learn tab's learning route, ai_tokens the token balance. */
val commerceEntitlementCatalogue = listOf(
    CommerceEntitlementEntry(
        "course_access", "课程学习", "45秒系统课程的全部章节、题库与学习记录。", "进入学习",
        Screen.Learn, "work-learning", Icons.Filled.School, brandBlue,
    ),
    CommerceEntitlementEntry(
        "ai_tokens", "AI 唐教练 Token", "向 AI 唐教练提问时按用量扣减。", "查看余额",
        Screen.Home, "ai-token-balance", Icons.Filled.AutoAwesome, brandRed,
    ),
)

/** The catalogue's entries that some record holds with status active, in catalogue order. */
fun availableEntitlements(items: JSONArray): List<CommerceEntitlementEntry> {
    // Only records whose status is exactly "active" count; duplicates collapse in the set. The
    // filter runs over the catalogue, so keys the catalogue lacks are dropped and the result keeps
    // catalogue order. Example: records {course_access, active}, {course_access, expired} and
    // {ai_tokens, revoked} give the set {course_access}, so only the course entry is returned.
    val active = toObjectList(items).filter { it.optString("status") == "active" }.map { it.optString("entitlement_key") }.toSet()
    return commerceEntitlementCatalogue.filter { it.key in active }
}

/** How long the entitlement lasts: the latest expires_at among its active records, or for good. */
private fun entitlementValidity(items: JSONArray, key: String): String {
    // Only active records with this key count. The screen calls this only for entries that
    // availableEntitlements returned, so at least one such record exists and ends below is never
    // empty, which max() needs.
    val records = toObjectList(items).filter { it.optString("entitlement_key") == key && it.optString("status") == "active" }
    val ends = records.map { cleanDate(it.optString("expires_at")) }
    // A single blank end date means one record has no end, and that wins over every dated record.
    // Otherwise max() compares the cleaned strings as text and the first ten characters are shown.
    return if (ends.any { it.isBlank() }) "长期有效" else "有效期至 ${ends.max().take(10)}"
}

/**
 * Loads the entitlement records, then lists a card for each available feature with a button to its
 * route, an empty state that points to the shop, and the external order claim card at the end.
 */
@Composable
fun ShopEntitlementsScreen(client: ApiClient, onOpenFeatureRoute: (Screen, String) -> Unit) {
    // A counter whose only job is to be a key of the load effect; the retry action and a granted
    // claim bump it to force a reload.
    val refresh = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val items = remember { mutableStateOf(JSONArray()) }
    val error = remember { mutableStateOf("") }
    // Only the first value is used, as a key of the load effect, so each new token reloads the
    // list.
    val (resumeToken, _) = rememberMobileRefresh()
    // A change to client, refresh or resumeToken cancels a running load and starts a new one.
    LaunchedEffect(client, refresh.intValue, resumeToken) {
        loading.value = true
        try {
            // items is replaced only on success; after a failure the last loaded records stay on
            // screen under the error.
            items.value = client.get(NativeAppContracts.entitlementsPath).data.requiredObject().firstArray("items")
            error.value = ""
        } catch (e: CancellationException) {
            // Rethrown so that a load cancelled by a key change or by leaving the screen stops
            // here instead of writing an error.
            throw e
        } catch (e: Exception) {
            error.value = mobileError(e)
        }
        // Reached after both success and failure, but not after cancellation; the restarted load
        // sets it again.
        loading.value = false
    }
    // Derived on every recomposition from the current records, so it follows each reload.
    val available = availableEntitlements(items.value)
    LazyColumn(Modifier.fillMaxSize().testTag("entitlement-screen"), contentPadding = PaddingValues(vertical = 12.dp)) {
        item { ShopEntitlementsItemContent(available, items.value, refresh, loading)(this) }
        // Retry bumps refresh, which restarts the load effect.
        if (error.value.isNotBlank()) item { MobileLoadStatus(false, error.value) { refresh.intValue++ } }
        // The empty state needs a finished load with no error. While loading, or after a failure,
        // only the header and the error show, not this hint.
        if (!loading.value && error.value.isBlank() && available.isEmpty()) {
            item { MobileEmpty("entitlement-empty", "还没有可用权益。订单付款确认后会自动开通。") }
            item { MobileRow("去礼遇商店", "选购课程、书籍与 AI 唐教练") { onOpenFeatureRoute(Screen.Me, "me-shop") } }
        }
        // Catalogue keys are unique, so they serve as stable item keys.
        items(available, key = { it.key }) { entitlement ->
            CardBlock(Modifier.testTag("entitlement-${entitlement.key}")) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Icon(entitlement.icon, null, Modifier.size(26.dp), tint = entitlement.color)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(entitlement.title, fontWeight = FontWeight.Bold, color = ink)
                        Text(entitlement.description, color = muted, style = MaterialTheme.typography.bodySmall)
                        // Each card derives its validity line from the same records that made it
                        // available.
                        Text(entitlementValidity(items.value, entitlement.key), color = entitlement.color, style = MaterialTheme.typography.labelMedium)
                    }
                    TextButton({ onOpenFeatureRoute(entitlement.screen, entitlement.route) }, Modifier.testTag("entitlement-open-${entitlement.key}")) {
                        ShopEntitlementActionContent(entitlement)(this)
                    }
                }
            }
        }
        // The card gets the shared refresh counter so that a granted claim reloads the list above.
        item(key = "external-order-claim") { ExternalOrderClaimCard(client, refresh) }
    }
}

/**
 * Claims an order paid in an external shop for this account: the providers with their status
 * texts, the order number, and the claim, which goes to the active provider through
 * paidOrderClaimPayload. A granted claim reloads the entitlements.
 */
@Composable
private fun ExternalOrderClaimCard(client: ApiClient, refresh: MutableIntState) {
    // The claim runs in this composition's scope, so it is cancelled if the card leaves the
    // screen.
    val scope = rememberCoroutineScope()
    var orderNo by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var failed by remember { mutableStateOf(false) }
    CardBlock(Modifier.testTag("external-order-claim")) {
        VisualCardHeader("外部商城订单", "在外部商城付款的订单，可凭订单号开通权益。", Icons.Filled.ReceiptLong, brandBlue)
        // Every provider is listed with its status text; inactive ones are greyed out.
        NativeAppContracts.allExternalOrderProviders.forEach { provider ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(provider.title, fontWeight = FontWeight.SemiBold, color = if (provider.active) ink else muted)
                Text(provider.status, color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
        AppTextField("订单号", orderNo, { orderNo = it })
        // The message stays until the next attempt replaces it; failed picks red, success picks
        // green.
        if (message.isNotBlank()) Text(message, color = if (failed) brandRed else Color(0xFF2F7D5B), modifier = Modifier.testTag("external-order-message"))
        // Disabled while busy, so only one claim runs at a time.
        SubmitButton(if (busy) "正在核对" else "领取订单权益", !busy) {
            scope.launch {
                busy = true
                try {
                    // Any error goes to the catch below and the typed order number stays in the
                    // field for a retry.
                    val result = client.post(NativeAppContracts.externalOrderClaimPath, NativeAppContracts.paidOrderClaimPayload(orderNo))
                    // The server's own message is shown when it has one, else the fixed success
                    // text.
                    message = displayMessage(result.data.asJsonObject().optString("message"), "订单已核对，权益已开通。")
                    failed = false
                    orderNo = ""
                    // Bumping the shared counter reloads the entitlement list in
                    // ShopEntitlementsScreen.
                    refresh.intValue++
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    message = mobileError(e)
                    failed = true
                }
                // Cleared after success and after failure; after cancellation the card is gone
                // anyway.
                busy = false
            }
        }
    }
}
