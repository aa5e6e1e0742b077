/*
 * Shows a section titled with the loaded address count, or a fixed label while data is null, with
 * list actions attached.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.MobileAddressSectionItem(
    result: State<MobileLoad<List<MobileAddress>>>,
    reload: () -> Unit,
    onOpen: (String) -> Unit,
) {
    MobileSection(
        result.value.data?.let { "${it.size} 个地址" } ?: "收货地址",
        {
            MobileAddressListActions(reload, onOpen)
        },
    )
}
