/*
 * Draws a full-width outlined button with a wallet icon and a balance label, and calls
 * onOpenTokenBalance when it is clicked. The item keeps no state of its own, so whatever happens
 * on click is decided by the callback the caller supplies.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class TokenBalanceItem(
    private val onOpenTokenBalance: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The test tag ai-token-balance-link lets UI tests find this button, so renaming it breaks
        // any test that looks it up by tag.
        OutlinedButton(
            onClick = onOpenTokenBalance,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("ai-token-balance-link"),
            shape = RoundedCornerShape(10.dp),
        ) {
            // The icon has a null contentDescription, so accessibility services skip it and the
            // text beside it labels the button.
            Icon(Icons.Outlined.AccountBalanceWallet, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text("查看余额", fontWeight = FontWeight.SemiBold)
        }
    }
}
