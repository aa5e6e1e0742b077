package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Content for each member row; all rows share the same edit-state holders, so their values apply
 * to one member at a time.
 */
internal class MeetingWorkbenchItemContent(
  private val items: List<*>,
  private val coroutineScope: CoroutineScope,
  private val client: ApiClient,
  private val editingMemberId: MutableIntState,
  private val confirmingRemoveId: MutableIntState,
  private val editAttendance: MutableState<String>,
  private val editDepositPaid: MutableState<Boolean>,
  private val editShareNotes: MutableState<String>,
  private val editNextAction: MutableState<String>,
  private val submitting: MutableState<Boolean>,
  private val message: MutableState<String>,
  private val refreshKey: MutableIntState
) {
  @Composable
  operator fun invoke(
    itemScope: LazyItemScope,
    index: Int
  ) {
        // Every item must be a JSONObject; anything else throws ClassCastException here.
        val member = items[index] as JSONObject
        // optInt gives 0 when "id" is missing or not numeric, so such rows match an editing or
        // removing id of 0.
        val memberId = member.optInt("id")
        // The edit values read below are shared; they belong to whichever row matches
        // editingMemberId.
        val editing = meetingWorkbenchEditingMemberId(editingMemberId) == memberId
        val confirmingRemove = meetingWorkbenchConfirmingRemoveId(confirmingRemoveId) == memberId
        val attendance = meetingWorkbenchEditAttendance(editAttendance)
        val depositPaid = meetingWorkbenchEditDepositPaid(editDepositPaid)
        val shareNotes = meetingWorkbenchEditShareNotes(editShareNotes)
        val nextAction = meetingWorkbenchEditNextAction(editNextAction)
        val isSubmitting = meetingWorkbenchSubmitting(submitting)
        // Rebuilt when memberId or the member object changes, so the handler never captures a
        // stale row.
        val onStartEdit = remember(memberId, member) {
          MeetingMemberEditStart(memberId, member, editingMemberId, confirmingRemoveId, editAttendance, editDepositPaid, editShareNotes, editNextAction)
        }
        // Captures only a state holder, so it is created once and never rebuilt.
        val onAttendanceChange = remember { MeetingMemberAttendanceChange(editAttendance) }
        val onDepositChange = remember { MeetingMemberDepositChange(editDepositPaid) }
        val onShareNotesChange = remember { MeetingMemberShareNotesChange(editShareNotes) }
        val onNextActionChange = remember { MeetingMemberNextActionChange(editNextAction) }
        val onCancelEdit = remember { MeetingMemberEditCancel(editingMemberId, confirmingRemoveId) }
        // Keyed only on scope, client and memberId; the state holders passed in are not keys.
        val onSave = remember(coroutineScope, client, memberId) {
          MeetingMemberSubmit(coroutineScope, submitting, client, memberId, editAttendance, editDepositPaid, editShareNotes, editNextAction, message, editingMemberId, refreshKey)
        }
        // Rebuilt when memberId changes so it captures this row's id.
        val onConfirmRemove = remember(memberId) { MeetingMemberRemoveRequest(memberId, confirmingRemoveId) }
        // Same keys as the save handler.
        val onRemove = remember(coroutineScope, client, memberId) {
          removeMemberClick(coroutineScope, submitting, client, memberId, message, editingMemberId, confirmingRemoveId, refreshKey)
        }
        MeetingMemberActionCard(member, editing, confirmingRemove, attendance, depositPaid, shareNotes, nextAction, isSubmitting, onStartEdit, onAttendanceChange, onDepositChange, onShareNotesChange, onNextActionChange, onCancelEdit, onSave, onConfirmRemove, onRemove)
    }
  }

// The row's readers of the shared edit state.
private fun meetingWorkbenchEditingMemberId(state: MutableIntState): Int = state.intValue
private fun meetingWorkbenchConfirmingRemoveId(state: MutableIntState): Int = state.intValue
private fun meetingWorkbenchEditAttendance(state: MutableState<String>): String = state.value
private fun meetingWorkbenchEditDepositPaid(state: MutableState<Boolean>): Boolean = state.value
private fun meetingWorkbenchEditShareNotes(state: MutableState<String>): String = state.value
private fun meetingWorkbenchEditNextAction(state: MutableState<String>): String = state.value
private fun meetingWorkbenchSubmitting(state: MutableState<Boolean>): Boolean = state.value
