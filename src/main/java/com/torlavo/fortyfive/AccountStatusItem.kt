/*
 * Renders an account card inside a lazy list: the user's name, verification label and masked
 * phone, an activation-code field, and two buttons that launch activateAccount or syncAccount on
 * the given scope. The caller owns all mutable state and passes it in, so the text field writes
 * straight into activationCode and the coroutines report back through message, onUserChanged and
 * refresh.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AccountStatusItem(
    private val user: NativeUser,
    private val activationCode: MutableState<String>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val onUserChanged: (NativeUser) -> Unit,
    private val message: MutableState<String>,
    private val refresh: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Content() {
        CardBlock {
            Text("正版资格", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Name and phone pass through cleanDisplayText and maskPhone before display, and the
            // verified flag picks which status label is shown.
            Text("${cleanDisplayText(user.name)} / ${if (user.verified) "正版会员" else "待激活"} / ${maskPhone(user.phone)}", color = muted)
            AppTextField("激活码", activationCode.value, { activationCode.value = it })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Clearing message before launching hides the previous result until the launched
                // call writes a new one.
                Button(onClick = {
                    message.value = ""
                    scope.launch { activateAccount(client, activationCode, onUserChanged, message, refresh) }
                }) { Text("激活") }
                OutlinedButton(onClick = {
                    message.value = ""
                    scope.launch { syncAccount(client, onUserChanged, message, refresh) }
                }) { Text("刷新") }
            }
            // Any non-blank message containing 失败 is shown in brandRed, and every other non-blank
            // message in brandBlue.
            if (message.value.isNotBlank()) Text(message.value, color = if (message.value.contains("失败")) brandRed else brandBlue)
        }
    }
}
