/*
 * Renders the checkout payment section inside a column. A header's subtitle and badge switch on
 * commerceOnlineEnabled(paymentConfig). Each payment option becomes a full-width chip whose
 * selection is stored in paymentMethodState by the option's first value. A payment-instructions
 * panel appears only when online payment is off, and a note field is bound to paymentNoteState.
 * Both states belong to the caller; this block only reads and writes them.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.json.JSONObject

internal class ShopCheckoutPaymentBlock(
  private val paymentConfig: JSONObject,
  private val paymentOptions: List<Pair<String, String>>,
  private val paymentMethodState: MutableState<String>,
  private val paymentNoteState: MutableState<String>,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    VisualCardHeader(
      title = "付款方式",
      subtitle = if (commerceOnlineEnabled(paymentConfig)) "在线支付由总后台支付网关处理。" else "在线支付尚未配置，提交后按付款说明完成付款。",
      icon = Icons.Filled.Payments,
      accent = brandRed,
      badge = if (commerceOnlineEnabled(paymentConfig)) "在线可用" else "后台确认"
    )
    for (option in paymentOptions) {
      // A chip is selected when the stored method equals its key, so two options with the same
      // first value would both show as selected.
      val selected = paymentMethodState.value == option.first
      // Keyed on the state and the option so the click handler is rebuilt if either changes; a
      // click replaces the stored method with option.first.
      val onSelected = remember(paymentMethodState, option) { { paymentMethodState.value = option.first } }
      FilterChip(
        selected = selected,
        onClick = onSelected,
        label = { -> ShopCheckoutPaymentOptionLabel(option) },
        modifier = Modifier.fillMaxWidth()
      )
    }
    // Uses the same condition as the header, so the instructions panel and the offline badge
    // always appear together.
    if (!commerceOnlineEnabled(paymentConfig)) {
      FocusPanel(
        title = "付款说明",
        body = commercePaymentInstructions(paymentConfig),
        meta = "管理员确认到账后自动开通权益。",
        accent = brandBlue
      )
    }
    // The field is fully controlled: it shows paymentNoteState, and each edit replaces the whole
    // note.
    val onPaymentNoteChanged = remember { { value: String -> paymentNoteState.value = value } }
    AppTextField(
      label = "付款备注（选填）",
      value = paymentNoteState.value,
      onChanged = onPaymentNoteChanged
    )
  }
}
