package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class TeamCoachingTaskItemContent(
    private val items: List<Any?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val client: ApiClient,
    private val submittingTaskId: MutableIntState,
    private val message: MutableState<kotlin.String>,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // Every list entry must be a JSONObject, or this cast throws.
        val task = items[index] as JSONObject
        // The update callback is remembered per task, scope and client, so recomposition reuses
        // the same lambda.
        TeamCoachingTaskCard(
            task = task,
            busy = submittingTaskId.intValue == task.optInt("id"),
            onUpdate = remember(task, scope, client) {
                { status: String, notes: String ->
                    val taskId = task.optInt("id")
                    scope.launch {
                        // Only one task id is held as busy at a time. Setting it before the post
                        // lets the card show busy during the request.
                        submittingTaskId.intValue = taskId
                        runCatching {
                            client.post(
                                "/api/team-coaching-records/update",
                                NativeAppContracts.teamCoachingUpdatePayload(taskId, status, notes),
                            )
                        }.onSuccess { result ->
                            message.value = displayMessage(
                                asJsonObject(result.data).optString("message"),
                                "任务已更新。",
                            )
                            // Bumping refresh only on success reloads the list. A failure leaves
                            // the list unchanged.
                            refresh.intValue = refresh.intValue + 1
                        }.onFailure { error ->
                            message.value = displayMessage(error.message, "任务更新失败。")
                        }
                        // This runs after both success and failure, and 0 means no task is busy.
                        submittingTaskId.intValue = 0
                    }
                }
            },
        )
    }
}
