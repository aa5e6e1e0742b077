/*
 * Places the scheduling form for a member's next coaching task in a titled quick-form card, as one
 * lazy-list item.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState holders, the coroutine scope, the client, the member id and the callback are
 * handed to TeamMemberDetailFormContent unchanged. The form therefore reads and writes state that
 * the caller owns, and the caller sees the changes on its next recomposition.
 */
internal class ScheduleNextTaskItem(
    private val actionType: MutableState<String>,
    private val dueAt: MutableState<String>,
    private val taskNotes: MutableState<String>,
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val client: ApiClient,
    private val memberId: Int,
    private val message: MutableState<String>,
    private val refresh: MutableIntState,
    private val onChanged: () -> Unit,
) : ItemContent {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The card only frames the form. Submitting, messages and refresh are all handled by
        // TeamMemberDetailFormContent.
        QuickFormCard("安排下一项带教") {
            TeamMemberDetailFormContent(
                actionType = actionType,
                dueAt = dueAt,
                taskNotes = taskNotes,
                scope = scope,
                submitting = submitting,
                client = client,
                memberId = memberId,
                message = message,
                refresh = refresh,
                onChanged = onChanged,
            )
        }
    }
}
