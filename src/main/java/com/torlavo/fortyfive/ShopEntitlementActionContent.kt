/*
 * Lays out one entitlement's action control in a row: the entry's action text, a 6dp gap, then an
 * 18dp chevron.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ShopEntitlementActionContent(
  private val entitlement: CommerceEntitlementEntry,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    androidx.compose.material3.Text(text = entitlement.action)
    Spacer(modifier = Modifier.width(6.dp))
    // The chevron has no content description, so accessibility services read only the action text.
    Icon(
      imageVector = Icons.Filled.ChevronRight,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
  }

}
