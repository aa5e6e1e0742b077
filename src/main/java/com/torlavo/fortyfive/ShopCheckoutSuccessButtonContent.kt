/*
 * Fills a pay button's row with a payment icon, a 6dp gap and a label. The label shows its
 * in-progress text only for the order whose id matches payingOrderId.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ShopCheckoutSuccessButtonContent(
  private val payingOrderId: Int,
  private val orderId: Int,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    Icon(
      imageVector = Icons.Filled.Payments,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(6.dp))
    // For example, payingOrderId 12 and orderId 12 give the in-progress text; payingOrderId 12 and
    // orderId 7 give the pay prompt.
    androidx.compose.material3.Text(text = if (payingOrderId == orderId) "正在打开支付" else "支付这笔订单")
  }

}
