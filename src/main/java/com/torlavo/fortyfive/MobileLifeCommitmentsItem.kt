/*
 * Renders the commitments card of a lazy list from a snapshot's commitments and a set of
 * caller-owned form states. The invoke method reads each state's current value for display and
 * pairs it with a lambda that writes edits back into the same state, so the card's changes reach
 * the caller and return on the next recomposition. Saving is handed to saveCommitment with the
 * state objects rather than their values, so it sees whatever the fields hold when the action
 * runs. Scope, client and reload go both to that save call and straight to the card.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Implements ItemContent so an instance can be invoked as an item body; it keeps no state of its
 * own, and all that it shows or edits lives in the constructor's states.
 */
internal class MobileLifeCommitmentsItem(
    private val data: MobileLifeStyleSnapshot,
    private val commitmentFormVisibleState: MutableState<Boolean>,
    private val commitmentTypeState: MutableState<String>,
    private val commitmentTitleState: MutableState<String>,
    private val commitmentPromiseState: MutableState<String>,
    private val commitmentDateState: MutableState<String>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val reload: () -> Unit,
    private val formMessageState: MutableState<String>
) : ItemContent {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        val commitments = data.commitments
        // Reading each value during composition makes this item recompose whenever that state
        // changes.
        val commitmentFormVisible = commitmentFormVisibleState.value
        // Each call flips the flag, so false becomes true and a second call turns it back to
        // false.
        val onCommitmentFormVisibleChange =
            { commitmentFormVisibleState.value = !commitmentFormVisibleState.value }
        val commitmentType = commitmentTypeState.value
        val onCommitmentTypeChange = { value: String -> commitmentTypeState.value = value }
        val commitmentTitle = commitmentTitleState.value
        val onCommitmentTitleChange = { value: String -> commitmentTitleState.value = value }
        val commitmentPromise = commitmentPromiseState.value
        val onCommitmentPromiseChange = { value: String -> commitmentPromiseState.value = value }
        val commitmentDate = commitmentDateState.value
        val onCommitmentDateChange = { value: String -> commitmentDateState.value = value }
        // Keyed on the state objects, not their text, so typing in a field does not rebuild this
        // lambda; it is recreated only when one of the keyed objects is replaced.
        val saveCommitmentAction = remember(
            commitmentTitleState,
            commitmentPromiseState,
            scope,
            client,
            commitmentTypeState,
            commitmentDateState,
            commitmentFormVisibleState,
            reload
        ) {
            {
                saveCommitment(
                    scope,
                    commitmentTitleState,
                    commitmentPromiseState,
                    formMessageState,
                    client,
                    reload,
                    commitmentTypeState,
                    commitmentDateState,
                    commitmentFormVisibleState
                )
            }
        }
        LifeCommitmentsCard(
            commitments = commitments,
            formVisible = commitmentFormVisible,
            onToggleForm = onCommitmentFormVisibleChange,
            type = commitmentType,
            onTypeChange = onCommitmentTypeChange,
            title = commitmentTitle,
            onTitleChange = onCommitmentTitleChange,
            promise = commitmentPromise,
            onPromiseChange = onCommitmentPromiseChange,
            date = commitmentDate,
            onDateChange = onCommitmentDateChange,
            onSaveCommitment = saveCommitmentAction,
            scope = scope,
            client = client,
            reload = reload
        )
    }
}
