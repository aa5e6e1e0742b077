package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONArray

/**
 * Lazy-list item that shows the new-task form. The caller owns all state holders, so this item
 * only forwards them and keeps no state of its own.
 */
internal class TeamCoachingNewTaskItem(
    private val members: JSONArray,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val client: ApiClient,
    private val selectedMemberId: MutableIntState,
    private val actionType: MutableState<String>,
    private val dueAt: MutableState<String>,
    private val notes: MutableState<String>,
    private val submitting: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val refresh: MutableIntState,
) {
    /**
     * The item scope is not read; every value comes from the constructor.
     */
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        QuickFormCard(
            title = "新建带教任务",
            content = {
                TeamCoachingFormContent(
                    members = members,
                    scope = scope,
                    client = client,
                    selectedMemberId = selectedMemberId,
                    actionType = actionType,
                    dueAt = dueAt,
                    notes = notes,
                    submitting = submitting,
                    message = message,
                    refresh = refresh,
                )(this)
            },
        )
    }
}
