/*
 * Adapts the entitlement summary for a lazy list item by wrapping it in a CardBlock. All four
 * inputs are passed through unchanged.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONArray

internal class ShopEntitlementsItemContent(
  private val available: List<CommerceEntitlementEntry>,
  private val items: JSONArray,
  private val refreshState: MutableIntState,
  private val loadingState: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // A new ShopEntitlementsCardContent is built on every composition and invoked with the
    // CardBlock lambda's receiver as its column scope.
    CardBlock(content = { ShopEntitlementsCardContent(available = available, items = items, refreshState = refreshState, loadingState = loadingState)(this) })
  }
}
