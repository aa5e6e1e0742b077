/*
 * Builds the entitlement summary card body: a header, two metrics and a refresh button. The
 * available list and the items array are counted separately, so they can differ. The refresh
 * button only bumps the caller-owned counter and reads the caller-owned loading flag.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONArray

internal class ShopEntitlementsCardContent(
  private val available: List<CommerceEntitlementEntry>,
  private val items: JSONArray,
  private val refreshState: MutableIntState,
  private val loadingState: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    // The badge and the left metric both count available; for example, 3 entries show "3 项可用" and
    // "3 项".
    VisualCardHeader(
      title = "权益概览",
      subtitle = "只展示当前可用功能和有效期。",
      icon = Icons.Filled.Verified,
      accent = brandBlue,
      badge = "${available.size} 项可用"
    )
    val left = VisualMetric("可用功能", "${available.size} 项", Color(4281302363L))
    // This counts raw records in the JSON array, independent of how many are available.
    val right = VisualMetric("权益记录", "${items.length()} 条", brandBlue)
    VisualMetricGrid(metrics = listOf(left, right))
    // Clicking increments the counter, for example 4 to 5; the changed value is the only refresh
    // signal sent. The button is disabled while loadingState is true.
    OutlinedButton(
      onClick = remember { { refreshState.intValue = refreshState.intValue + 1 } },
      enabled = !loadingState.value,
      shape = RoundedCornerShape(8.dp),
      content = { Text(text = "刷新") }
    )
  }
}
