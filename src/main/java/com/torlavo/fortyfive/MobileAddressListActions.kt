/*
 * Puts two icon buttons in a row: one calls reload, the other passes "address-new" to onOpen.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun RowScope.MobileAddressListActions(
    reload: () -> Unit,
    onOpen: (String) -> Unit,
) {
    IconButton(reload) {
        Icon(Icons.Outlined.Refresh, null)
    }
    // Tagged "address-add" so UI tests can locate it; both icons pass null content descriptions.
    IconButton({ onOpen("address-new") }, Modifier.testTag("address-add")) {
        Icon(Icons.Outlined.Add, null)
    }
}
