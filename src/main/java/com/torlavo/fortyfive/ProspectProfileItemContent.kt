/*
 * Wraps the prospect profile form in a QuickFormCard with a fixed heading so it can be placed as
 * one item of a lazy list. It adds no logic of its own. Every state holder, the coroutine scope,
 * client, prospect id and callback are passed straight to ProspectProfileQuickFormContent, so the
 * caller owns all form state and receives the save result. The card's content lambda supplies the
 * ColumnScope that the form requires.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ProspectProfileItemContent(
    stage: MutableState<String>,
    relationship: MutableState<String>,
    score: MutableIntState,
    nextFollowupAt: MutableState<String>,
    notes: MutableState<String>,
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    client: ApiClient,
    prospectId: Int,
    influenceLevel: MutableIntState,
    commitmentLevel: MutableIntState,
    message: MutableState<String>,
    refresh: MutableIntState,
    onChanged: () -> Unit,
) {
        QuickFormCard(title = "维护客户资料") {
            ProspectProfileQuickFormContent(
                    stage = stage,
                    relationship = relationship,
                    score = score,
                    nextFollowupAt = nextFollowupAt,
                    notes = notes,
                    scope = scope,
                    submitting = submitting,
                    client = client,
                    prospectId = prospectId,
                    influenceLevel = influenceLevel,
                    commitmentLevel = commitmentLevel,
                    message = message,
                    refresh = refresh,
                    onChanged = onChanged,
                )
        }
}
