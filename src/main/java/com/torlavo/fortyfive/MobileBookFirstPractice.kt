/*
 * Builds a scrollable book-practice screen that only lets the user continue to borrow registration
 * once confirmed book orders are found. Orders are fetched through mobileLoad from the orders
 * endpoint and filtered with NativeAppContracts.isConfirmedBookOrder. The resulting loading, error
 * and data fields decide the text, accent and enabled state of the second step card. Every refresh
 * control and the load-status row share the one reload callback from rememberMobileRefresh, and
 * the screen navigates away only by passing a route string to onOpen.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun MobileBookFirstPracticeScreen(client: ApiClient, onOpen: (String) -> Unit) {
    // refreshKey is handed to mobileLoad while reload is wired to every refresh control, so this
    // one pair drives each re-check of payment status.
    val (refreshKey, reload) = rememberMobileRefresh()
    // The lambda maps the response root to the items entries that pass the confirmed-book-order
    // check, so other orders never reach this screen.
    val orders by mobileLoad(client, "/api/orders", refreshKey) { root ->
        root.objects("items").filter { NativeAppContracts.isConfirmedBookOrder(it) }
    }
    // While data is still null, for example before any result has arrived, the screen counts zero
    // confirmed orders.
    val confirmedOrders = orders.data ?: emptyList()
    // All three conditions must hold. With two confirmed orders but a non-blank error, canTakeHome
    // is false. It is also false while loading, even if data still holds orders.
    val canTakeHome = orders.error.isBlank() && !orders.loading && confirmedOrders.isNotEmpty()
    LazyColumn(
        modifier = Modifier.testTag("book-first-practice"),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { TitleBar("书籍借阅练习") }
        item {
            // Step one does not depend on the order state and only forwards the shop route to
            // onOpen.
            BookPracticeStepCard(
                number = "1",
                title = "先选书并付款",
                detail = "从商城选择要用的书，提交订单并完成付款。付款状态以系统订单确认为准。",
                accent = brandRed,
                action = {
                    Button(
                        onClick = { onOpen("me-shop") },
                        modifier = Modifier.fillMaxWidth().testTag("book-practice-shop"),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Icon(Icons.Filled.ShoppingBag, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.size(8.dp))
                        Text("打开商城选书")
                    }
                }
            )
        }
        item {
            // Only this card passes loading and onRefresh, so it is the only card with an inline
            // refresh icon. Its continue button is enabled only when canTakeHome holds.
            BookPracticeStepCard(
                number = "2",
                title = if (canTakeHome) "订单已确认，可以登记借阅" else "付款确认后，再登记借阅",
                detail = when {
                    orders.loading -> "正在读取订单状态。"
                    orders.error.isNotBlank() -> "暂时无法核对付款状态，请重试后再继续。"
                    // The interpolated count is the size of the filtered list, for example 3 when
                    // three orders passed isConfirmedBookOrder.
                    canTakeHome -> "系统已确认 ${confirmedOrders.size} 笔书籍订单。请按手头实际准备好的书填写借阅信息。"
                    else -> "还没有查到已确认付款的书籍订单。付款未确认时，借书登记暂不可继续。"
                },
                accent = if (canTakeHome) Color(0xFF247456) else brandBlue,
                loading = orders.loading,
                onRefresh = reload,
                action = {
                    Button(
                        onClick = { onOpen("borrow-add") },
                        modifier = Modifier.fillMaxWidth().testTag("book-practice-continue-borrow"),
                        enabled = canTakeHome,
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The icon and label follow canTakeHome as well, so the disabled button
                        // shows the lock icon and its waiting text instead of the check.
                        if (canTakeHome) {
                            Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.size(8.dp))
                            Text("继续登记借书")
                        } else {
                            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.size(8.dp))
                            Text("付款确认后继续")
                        }
                    }
                }
            )
        }
        item {
            TextCard("练习规则") {
                BodyText("先付款，再登记")
                // The explicit muted colour equals MetaText's default, so both lines render alike.
                MetaText("请按手头实际拿到的书填写书名、借出日、归还日和价格。", color = muted)
                MetaText("登记完成后可在“柜上书籍”查看记录和取书凭证。", color = muted)
            }
        }
        item {
            // Disabled while loading, so it cannot be pressed again until the current load
            // finishes. Its label switches to the checking text in the meantime.
            OutlinedButton(
                onClick = reload,
                modifier = Modifier.fillMaxWidth().testTag("book-practice-refresh"),
                enabled = !orders.loading,
                shape = RoundedCornerShape(8.dp)
            ) {
                Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.size(8.dp))
                Text(if (orders.loading) "正在核对订单" else "刷新付款状态")
            }
            // MobileLoadStatus receives the same loading, error and reload values, so whatever it
            // shows is tied to the same order load.
            MobileLoadStatus(orders.loading, orders.error, reload)
        }
        // The three practice books: cover, step, title and subtitle, the task and its acceptance.
        items(NativeAppContracts.bookPracticeSpecs, key = { it.step }) { book ->
            BookPracticeStepCard(number = book.step, title = book.title, detail = book.subtitle, accent = ink) {
                // These cards pass no loading or onRefresh and so show no inline refresh. Their
                // step strings double as LazyColumn keys, which must be unique or composition
                // fails. Each cover is a fixed 56 by 76 dp image beside the task and acceptance
                // text.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Image(painterResource(book.image), contentDescription = book.title, modifier = Modifier.size(56.dp, 76.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        BodyText(book.task)
                        MetaText(book.acceptance)
                    }
                }
            }
        }
    }
}

/**
 * Renders one numbered step: an accent badge, a title filling the remaining width, an optional
 * refresh icon, the detail text, and the caller's action slot at the bottom.
 */
@Composable
private fun BookPracticeStepCard(
    number: String,
    title: String,
    detail: String,
    accent: Color,
    loading: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    action: @Composable () -> Unit
) {
    Card(
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // background is applied before padding, so the accent shape spans the padded area.
                // Because horizontal padding is wider than vertical, CircleShape draws a pill
                // around the number.
                Text(
                    text = number,
                    modifier = Modifier
                        .background(accent, CircleShape)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
                // weight(1f) lets the title take the leftover space and wrap, which pushes the
                // refresh icon to the row's end.
                Text(
                    text = title,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
                // The icon is disabled while loading. Since only step two passes a callback, its
                // test tag stays unique on this screen.
                if (onRefresh != null) {
                    IconButton(
                        onClick = onRefresh,
                        enabled = !loading,
                        modifier = Modifier.testTag("book-practice-inline-refresh")
                    ) {
                        Icon(Icons.Filled.Refresh, contentDescription = "刷新付款状态", tint = accent)
                    }
                }
            }
            Text(detail, color = muted)
            // action is composed last, below the detail, inside the same column with 12 dp
            // spacing.
            action()
        }
    }
}

@Composable
private fun TitleBar(title: String) {
    Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = ink)
}

/**
 * Uses the same white, 10 dp rounded card look as BookPracticeStepCard, but with 8 dp spacing.
 * content runs with a ColumnScope receiver, so its children stack under the title.
 */
@Composable
private fun TextCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/**
 * BodyText and MetaText differ only in style: ink bodyLarge here, versus bodySmall with an
 * overridable colour that defaults to muted.
 */
@Composable
private fun BodyText(text: String) {
    Text(text, style = MaterialTheme.typography.bodyLarge, color = ink)
}

@Composable
private fun MetaText(text: String, color: Color = muted) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = color)
}
