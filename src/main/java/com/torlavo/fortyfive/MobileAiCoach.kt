/*
 * The AI coach page (feature ai-ask): the link to the token balance, then what the coach's
 * endpoints (NativeAppContracts.aiEndpoints: history, coach context, learning core) return.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MobileAiCoachScreen(client: ApiClient, onOpenTokenBalance: () -> Unit) {
    val (refreshToken, _) = rememberMobileRefresh()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
        item { Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { with(TokenBalanceItem(onOpenTokenBalance)) { Content() } } }
        item { DataModuleInline(client, refreshToken, NativeAppContracts.aiEndpoints) }
    }
}
