/*
 * Lists a member's coaching tasks in a card. Each task gets a callback that posts a status change,
 * reports the result through message, and bumps the refresh counter. The shared submittingTaskId
 * records which task is in flight: it is set before the post, reset to 0 once the post has either
 * succeeded or failed, and compared with each task's id to drive that card's busy flag.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray

internal class TeamCoachingTasksItem(
    private val tasks: JSONArray,
    private val scope: CoroutineScope,
    private val submittingTaskId: MutableIntState,
    private val client: ApiClient,
    private val message: MutableState<String>,
    private val refresh: MutableIntState,
    private val onChanged: () -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        CardBlock {
            VisualCardHeader(
                title = "带教记录",
                subtitle = "待办可确认完成或取消，完成后才会进入行为画像。",
                icon = Icons.Filled.FactCheck,
                accent = Color(0xFF5B4BA0),
                badge = "${tasks.length()} 项",
            )
            // When the list is empty the header still shows "0", and the loop below draws nothing.
            if (tasks.length() == 0) {
                EmptyVisualState("还没有带教任务。先安排一项学习、借书、会议、邀请或复盘动作。")
            }
            toObjectList(tasks).forEach { task ->
                val isSubmitting = submittingTaskId.intValue == task.optInt("id")
                // remember keeps the same lambda across recompositions until one of the listed
                // keys changes.
                val updateTaskStatus: (String, String) -> Unit = remember(task, scope, submittingTaskId, client, message, refresh, onChanged) {
                    { status: String, notes: String ->
                        val taskId = task.optInt("id")
                        scope.launch {
                            submittingTaskId.intValue = taskId
                            // runCatching turns an exception thrown by post into the onFailure
                            // branch instead of cancelling the coroutine.
                            runCatching { client.post("/api/team-coaching-records/update", NativeAppContracts.teamCoachingUpdatePayload(taskId, status, notes)) }
                                .onSuccess {
                                    // The server's message text is used if present, otherwise the
                                    // fallback, as displayMessage decides.
                                    message.value = displayMessage(asJsonObject(it.data).optString("message"), "任务已更新。")
                                    refresh.intValue++
                                    onChanged()
                                }
                                .onFailure { message.value = displayMessage(it.message, "任务更新失败。") }
                            // This runs after either branch, so the busy state always clears when
                            // the request ends.
                            submittingTaskId.intValue = 0
                        }
                    }
                }
                TeamCoachingTaskCard(
                    task = task,
                    busy = isSubmitting,
                    onUpdate = updateTaskStatus,
                )
            }
        }
    }
}
