/*
 * Builds a scrollable page that shows an AI token balance loaded from one API endpoint, then
 * recent usage entries, then a button that hands control back to the caller to open the shop. The
 * screen loads a summary once through mobileLoad and passes it a refresh key, and every card reads
 * from that single loaded result. While the load runs or has failed, a status row with a retry
 * action is inserted above the cards. Until a summary exists, every count shows a dash. All
 * numbers go through one formatter, which clamps negative values to zero.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import java.util.Locale

/**
 * Negative values are clamped before formatting, so -5 shows "0". The China locale's integer
 * grouping turns 1234567 into "1,234,567".
 */
internal fun formatMobileTokenCount(value: Int): String =
    NumberFormat.getIntegerInstance(Locale.CHINA).format(value.coerceAtLeast(0))

/** AI Token page: balance first, recent usage, shop entry last. */
@Composable
internal fun MobileTokenBalanceScreen(
    client: ApiClient,
    onOpenShop: () -> Unit,
) {
    // The pair is destructured. The key goes into mobileLoad, and retry is handed to the status
    // row, which ties the retry action to this load.
    val (refreshKey, retry) = rememberMobileRefresh()
    // Because `by` delegation is used, each read of loaded sees the current state. The data part
    // stays null until a response has been parsed into a summary.
    val loaded by mobileLoad(client, "/api/ai/token-balance", refreshKey, MobileTokenBalanceSummary::parse)

    LazyColumn(
        Modifier.fillMaxSize().testTag("ai-token-balance-screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                PageTitle("AI Token 余额")
                Text("AI 训练额度", color = muted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("ai-token-entitlement"))
            }
        }
        // The status row appears only while loading or when the error text is non-blank. An empty
        // or whitespace-only error counts as no error.
        if (loaded.loading || loaded.error.isNotBlank()) item { MobileLoadStatus(loaded.loading, loaded.error, retry) }
        // The balance card is always shown, even when data is null. In that case it fills its
        // fields with dashes instead of being omitted.
        item { TokenBalanceCard(loaded.data) }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("最近用量", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("近期 AI 训练额度消耗。", color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The usage card receives null when no summary exists. It gets the raw loading and error
        // flags so that it can choose its own message.
        item { TokenUsageCard(loaded.data?.usage, loaded.loading, loaded.error.isNotBlank()) }
        item {
            CardBlock(modifier = Modifier.fillMaxWidth()) {
                Text("购买 AI Token", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("需要购买时，可在商城查看当前商品。", color = muted, style = MaterialTheme.typography.bodyMedium)
                Button(
                    onClick = onOpenShop,
                    modifier = Modifier.fillMaxWidth().testTag("ai-token-open-shop"),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = brandRed),
                ) { Text("查看商城") }
            }
        }
    }
}

@Composable
private fun TokenBalanceCard(summary: MobileTokenBalanceSummary?) {
    CardBlock(modifier = Modifier.fillMaxWidth()) {
        Text("当前余额", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text("可用 Token", color = brandBlue, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // A null summary shows an em dash in place of the count. The test tag lets UI tests
            // read this value directly.
            Text(summary?.let { formatMobileTokenCount(it.availableTokens) } ?: "—", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("ai-token-available"))
            // The caption depends only on whether a summary is present. It does not depend on the
            // loading or error state.
            Text(if (summary == null) "账户数据加载后显示" else "当前可用于 AI 唐教练的额度", color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Column(Modifier.fillMaxWidth().background(Color(0xFFF1F5F9), RoundedCornerShape(10.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("处理中暂留", color = brandBlue, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(summary?.let { formatMobileTokenCount(it.reservedTokens) } ?: "—", fontWeight = FontWeight.Bold)
            }
            Text("正在核对的请求会暂时占用额度，确认后更新余额。", color = muted, style = MaterialTheme.typography.bodySmall)
        }
        HorizontalDivider(color = Color(0xFFE5E7EB))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Both metrics take weight 1f, so they split the row width equally. A null value is
            // passed through and rendered as a dash.
            TokenMetric("已使用", summary?.usedTokens, Modifier.weight(1f))
            TokenMetric("已获得", summary?.grantedTokens, Modifier.weight(1f))
        }
    }
}

@Composable
private fun TokenMetric(label: String, value: Int?, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(label, color = brandBlue, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        Text(value?.let { formatMobileTokenCount(it) } ?: "—", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun TokenUsageCard(usage: List<MobileTokenUsage>?, loading: Boolean, error: Boolean) {
    CardBlock(modifier = Modifier.fillMaxWidth()) {
        Text("最近用量", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // The order of these branches decides which message wins. Loading beats error, and error
        // beats the list. For example, loading=true with three cached entries shows only the
        // loading text, and an error also hides any usage that is present.
        when {
            loading -> Text("正在读取用量记录。", color = muted, modifier = Modifier.padding(vertical = 16.dp))
            error -> Text("用量记录暂时无法读取，重试后再查看。", color = muted, modifier = Modifier.padding(vertical = 16.dp))
            // Both a null list and an empty list lead to this empty-state icon and hint.
            usage.isNullOrEmpty() -> Column(Modifier.fillMaxWidth().padding(vertical = 18.dp).testTag("ai-token-usage-empty"), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.AutoMirrored.Filled.ReceiptLong, contentDescription = null, tint = muted, modifier = Modifier.size(36.dp))
                Text("有 AI 用量记录后，会显示在这里。", color = muted, style = MaterialTheme.typography.bodyMedium)
            }
            else -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // In this branch, isNullOrEmpty returned false, so its contract smart-casts usage
                // to a non-null list.
                usage.forEachIndexed { index, item ->
                    Column(Modifier.fillMaxWidth().testTag("ai-token-usage-${item.id}"), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text(item.timeLabel, color = muted, style = MaterialTheme.typography.bodySmall)
                            StatusChip(item.statusLabel)
                        }
                        Text(item.amountLabel, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    }
                    // Dividers go only between entries. With three entries, dividers follow index
                    // 0 and index 1, and none follows index 2.
                    if (index != usage.lastIndex) HorizontalDivider(color = Color(0xFFE5E7EB))
                }
            }
        }
    }
}

@Composable
private fun PageTitle(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = ink)
}

@Composable
private fun StatusChip(text: String) {
    Text(
        text,
        modifier = Modifier.background(brandBlue.copy(alpha = 0.1f), RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 3.dp),
        color = brandBlue,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}
