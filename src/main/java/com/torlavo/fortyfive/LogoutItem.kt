/*
 * Draws a full-width outlined logout button whose click calls onLogout directly; the item keeps no
 * state and leaves everything else to that callback.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class LogoutItem(
    private val onLogout: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("退出登录") }
    }
}
