/*
 * Renders the replication task queue as a header, one row per queue entry, a button that asks the
 * server to create reminders, and a status line. The three mutable states are shared with the
 * caller. While a request runs, submittingState disables the button. messageState carries the
 * outcome text. refreshState is incremented after a successful post so code that reads it can
 * reload. The queue array itself is only read here and is not changed after the post.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class TeamReplicationQueueCard(
    private val queue: JSONArray,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val submittingState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val refreshState: MutableIntState
) {
    @Composable
    fun ColumnScope.Content() {
        VisualCardHeader(
            title = "复制任务队列",
            subtitle = "任务会回到伙伴、会议或行为记录形成验收证据。",
            icon = Icons.Filled.TrendingUp,
            accent = Color(0xFF5B4BA0),
            badge = "${queue.length()} 项"
        )
        // An empty queue still shows the header with a badge of 0 items and a disabled button, and
        // the forEach below draws no rows.
        if (queue.length() == 0) {
            EmptyVisualState("本周复制任务已经处理完，可以继续复盘第一层质量。")
        }
        queue.toObjectList().forEach { item ->
            BusinessItemRow(
                item = BusinessListItem(
                    title = readableText(item.optString("title"), "团队复制任务"),
                    subtitle = readableText(item.optString("description"), "按当前复制缺口推进。"),
                    meta = "${readableText(item.optString("due_label"), "本周")} · 验收：${item.optString("acceptance").teamAcceptanceText()}",
                    badge = readableText(item.optString("label"), "复制任务"),
                    accent = Color(0xFF5B4BA0),
                    icon = Icons.Filled.TrendingUp
                )
            )
        }
        val submitting = submittingState.value
        SubmitButton(
            text = if (submitting) "正在生成提醒" else "生成今日复制提醒",
            enabled = !submitting && queue.length() > 0,
            onClick = {
                scope.launch {
                    submittingState.value = true
                    // runCatching turns an exception thrown by the post into the onFailure message
                    // instead of ending the coroutine with an error.
                    runCatching {
                        client.post(
                            "/api/team-replication-center/reminders",
                            jsonOf("limit" to minOf(queue.length(), 8))
                        )
                    }.onSuccess { response ->
                        val result = response.data.asJsonObject().optJSONObject("result") ?: JSONObject()
                        messageState.value =
                            "已生成 ${result.optInt("created", 0)} 条提醒，跳过 ${result.optInt("skipped", 0)} 条重复提醒。"
                        // Bumping the counter only on success means a failed request leaves the
                        // caller's data untouched.
                        refreshState.intValue = refreshState.intValue + 1
                    }.onFailure { error ->
                        messageState.value = error.message.displayMessage("复制提醒生成失败。")
                    }
                    // This runs after either branch, which enables the button again once the
                    // request has finished.
                    submittingState.value = false
                }
            }
        )
        val message = messageState.value
        if (message.isNotBlank()) {
            Text(
                text = message,
                color = if (message.contains("失败")) brandRed else brandBlue
            )
        }
    }
}
