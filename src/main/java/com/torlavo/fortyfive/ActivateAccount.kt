/*
 * Posts the activation code; on success it shows the server's message, reloads the user from
 * /api/me and bumps the refresh counter, while a failed post only sets an error message.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * 提交激活码；成功后重新拉取当前用户并触发刷新，失败时显示错误信息。
 */
internal suspend fun activateAccount(
    client: ApiClient,
    activationCode: MutableState<String>,
    onUserChanged: (NativeUser) -> Unit,
    message: MutableState<String>,
    refresh: MutableIntState,
) {
    runCatching {
        client.post(
            "/api/activate",
            jsonOf("code" to activationCode.value),
        )
    }.onSuccess { response ->
        val data = response.data as? JSONObject
        message.value = data?.optString("message").displayMessage("激活成功。")
        // The code is already used up, so a failed reload of the user keeps the success message.
        runCatching {
            val meResponse = client.get("/api/me")
            val meData = meResponse.data as? JSONObject
            // A missing user object leaves the current user unchanged.
            meData?.optJSONObject("user")?.let { onUserChanged(NativeUser.fromJson(it)) }
        }
        // Runs even when the reload failed, so readers of the counter refresh after every accepted
        // code.
        refresh.intValue += 1
    }.onFailure {
        message.value = it.message.displayMessage("激活失败。")
    }
}
