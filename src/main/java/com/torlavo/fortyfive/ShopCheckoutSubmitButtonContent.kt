/*
 * Fills a submit button's row with an 18dp leading graphic, a 7dp gap and a label. While
 * submitting is true, a white spinner replaces the check icon and the label switches to its
 * in-progress text. The flag is fixed when the object is built, so the caller must create a new
 * instance to change what is shown.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ShopCheckoutSubmitButtonContent(
  private val submitting: Boolean,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // Both branches are 18dp, so the graphic's footprint stays the same when the spinner swaps in.
    if (submitting) {
      CircularProgressIndicator(
        modifier = Modifier.size(18.dp),
        color = Color.White
      )
    } else {
      Icon(
        imageVector = Icons.Filled.CheckCircle,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
      )
    }
    Spacer(modifier = Modifier.width(7.dp))
    androidx.compose.material3.Text(text = if (submitting) "正在提交" else "提交订单")
  }

}
