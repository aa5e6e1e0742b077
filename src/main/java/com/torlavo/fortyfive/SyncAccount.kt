/*
 * Fetches /api/me, passes any returned user to onUserChanged and bumps the refresh counter; a
 * failed request only sets an error message.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * 从服务器同步当前用户的账号状态，并触发刷新。
 */
internal suspend fun syncAccount(
    client: ApiClient,
    onUserChanged: (NativeUser) -> Unit,
    message: MutableState<String>,
    refresh: MutableIntState,
) {
    runCatching {
        client.get("/api/me")
    }.onSuccess { response ->
        val data = response.data as? JSONObject
        // The success message is still shown when the response lacks a user.
        data?.optJSONObject("user")?.let { onUserChanged(NativeUser.fromJson(it)) }
        message.value = "账号状态已同步。"
        refresh.intValue += 1
    }.onFailure {
        message.value = it.message.displayMessage("同步失败。")
    }
}
