/*
 * Renders the detail view of one address inside a column. A load-status row driven by `result`
 * comes first; when an address is present, its name, phone, full address and an optional default
 * marker follow, then a divider and action buttons. All buttons read the shared `busy` flag, so
 * they are disabled together while it is true. Editing goes to `onEdit`, set-default goes through
 * `mobileAddressDetailMutate`, and delete only raises `confirmDelete`, leaving the confirmation
 * and deletion to whatever observes that state.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/** Content of the address detail form. */
internal class MobileAddressDetailContent(
    private val reload: () -> Unit,
    private val address: MobileAddress?,
    private val onEdit: () -> Unit,
    private val id: Int,
    private val requestKey: (String, JSONObject) -> String,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val onDeleted: () -> Unit,
    private val result: State<MobileLoad<MobileAddress>>,
    private val busy: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val message: MutableState<String>
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        // The status row is drawn whether or not `address` is null, so loading and error output
        // with its `reload` retry still appear when nothing has loaded.
        MobileLoadStatus(result.value.loading, result.value.error, reload)
        // With a null address, only the status row is shown.
        if (address != null) {
            Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(32.dp), tint = brandBlue)
            Text(address.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            Text(address.phone)
            Text(address.fullAddress, style = MaterialTheme.typography.bodyLarge)
            // The tagged marker exists only for the default address, so tests can check for its
            // presence.
            if (address.isDefault) {
                Text("默认地址", modifier = Modifier.testTag("address-default"), color = brandRed)
            }
            HorizontalDivider()
            // Each button reads `busy.value` during composition, so flipping `busy` recomposes
            // them with the new enabled state.
            val enabled = !busy.value
            val editModifier = Modifier.fillMaxWidth().testTag("address-edit")
            OutlinedButton(onClick = onEdit, modifier = editModifier, enabled = enabled) {
                Text("编辑地址")
            }
            // The set-default button is offered only for an address that is not already the
            // default.
            if (!address.isDefault) {
                val actionEnabled = !busy.value
                val setDefaultModifier = Modifier.fillMaxWidth().testTag("address-set-default")
                // The click lambda is rebuilt only when one of these keys changes. `busy`,
                // `confirmDelete` and `message` are passed in but are not keys, so a cached lambda
                // keeps the holders it first captured.
                val setDefault = remember(address, id, requestKey, scope, client, onDeleted, reload) {
                    {
                        // The trailing `false` is the final flag passed to
                        // `mobileAddressDetailMutate`.
                        mobileAddressDetailMutate(address, id, requestKey, scope, busy, confirmDelete, client, onDeleted, reload, message, false)
                    }
                }
                OutlinedButton(onClick = setDefault, modifier = setDefaultModifier, enabled = actionEnabled) {
                    Text("设为默认地址")
                }
            }
            val deleteEnabled = !busy.value
            val deleteModifier = Modifier.fillMaxWidth().testTag("address-delete")
            // With no keys, this lambda is created once and always writes to the `confirmDelete`
            // holder from the first composition.
            val askDelete = remember {
                { confirmDelete.value = true }
            }
            TextButton(onClick = askDelete, modifier = deleteModifier, enabled = deleteEnabled) {
                Text("删除地址")
            }
        }
    }
}
