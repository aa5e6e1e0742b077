package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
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
) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    itemScope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    var dirty = changed
    // When the caller's flags already say whether itemScope changed, the composer is not asked
    // again.
    if ((changed and 0b0110) == 0) dirty = dirty or (if (composer.changed(itemScope)) 0b0100 else 0b0010)
    if ((changed and 0b00110000) == 0) dirty = dirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
    // Skip the row only when neither itemScope nor index changed and the composer allows skipping.
    if ((dirty and 0b10010011) == 0b10010010 && composer.skipping) {
      composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Every item must be a JSONObject; anything else throws ClassCastException here.
        val member = items[index] as JSONObject
        composer.startReplaceGroup(1341159744)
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
        // Each replace group reads its remembered slot by position, so these groups must keep this
        // order.
        composer.startReplaceGroup(1705845376)
        // Rebuilt when memberId or the member object changes, so the handler never captures a
        // stale row.
        val startEditChanged = composer.changed(memberId) or composer.changedInstance(member)
        var startEdit = composer.rememberedValue()
        if (startEditChanged || startEdit == Composer.Companion.Empty) {
          startEdit = MeetingMemberStartEdit(memberId, member, editingMemberId, confirmingRemoveId, editAttendance, editDepositPaid, editShareNotes, editNextAction)
          composer.updateRememberedValue(startEdit)
        }
        val onStartEdit = startEdit as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705862218)
        // Captures only a state holder, so it is created once and never rebuilt.
        var attendanceChange = composer.rememberedValue()
        if (attendanceChange == Composer.Companion.Empty) {
          attendanceChange = MeetingMemberAttendanceChanged(editAttendance)
          composer.updateRememberedValue(attendanceChange)
        }
        val onAttendanceChange = attendanceChange as Function1<String, Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705864395)
        var depositChange = composer.rememberedValue()
        if (depositChange == Composer.Companion.Empty) {
          depositChange = MeetingMemberDepositChanged(editDepositPaid)
          composer.updateRememberedValue(depositChange)
        }
        val onDepositChange = depositChange as Function1<Boolean, Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705866538)
        var shareNotesChange = composer.rememberedValue()
        if (shareNotesChange == Composer.Companion.Empty) {
          shareNotesChange = MeetingMemberShareNotesChanged(editShareNotes)
          composer.updateRememberedValue(shareNotesChange)
        }
        val onShareNotesChange = shareNotesChange as Function1<String, Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705868810)
        var nextActionChange = composer.rememberedValue()
        if (nextActionChange == Composer.Companion.Empty) {
          nextActionChange = MeetingMemberNextActionChanged(editNextAction)
          composer.updateRememberedValue(nextActionChange)
        }
        val onNextActionChange = nextActionChange as Function1<String, Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705870833)
        var cancelEdit = composer.rememberedValue()
        if (cancelEdit == Composer.Companion.Empty) {
          cancelEdit = MeetingMemberCancelEdit(editingMemberId, confirmingRemoveId)
          composer.updateRememberedValue(cancelEdit)
        }
        val onCancelEdit = cancelEdit as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705877236)
        // Keyed only on scope, client and memberId; the state holders passed in are not keys.
        val saveChanged = composer.changedInstance(coroutineScope) or composer.changedInstance(client) or composer.changed(memberId)
        var save = composer.rememberedValue()
        if (saveChanged || save == Composer.Companion.Empty) {
          save = MeetingMemberSave(coroutineScope, submitting, client, memberId, editAttendance, editDepositPaid, editShareNotes, editNextAction, message, editingMemberId, refreshKey)
          composer.updateRememberedValue(save)
        }
        val onSave = save as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705921236)
        // Rebuilt when memberId changes so it captures this row's id.
        val confirmRemoveChanged = composer.changed(memberId)
        var confirmRemove = composer.rememberedValue()
        if (confirmRemoveChanged || confirmRemove == Composer.Companion.Empty) {
          confirmRemove = MeetingMemberConfirmRemove(memberId, confirmingRemoveId)
          composer.updateRememberedValue(confirmRemove)
        }
        val onConfirmRemove = confirmRemove as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1705924708)
        // Same keys as the save handler.
        val removeChanged = composer.changedInstance(coroutineScope) or composer.changedInstance(client) or composer.changed(memberId)
        var remove = composer.rememberedValue()
        if (removeChanged || remove == Composer.Companion.Empty) {
          remove = MeetingMemberRemove(coroutineScope, submitting, client, memberId, message, editingMemberId, confirmingRemoveId, refreshKey)
          composer.updateRememberedValue(remove)
        }
        val onRemove = remove as Function0<Unit>
        composer.endReplaceGroup()
        MeetingMemberActionCard(member, editing, confirmingRemove, attendance, depositPaid, shareNotes, nextAction, isSubmitting, onStartEdit, onAttendanceChange, onDepositChange, onShareNotesChange, onNextActionChange, onCancelEdit, onSave, onConfirmRemove, onRemove, composer, 805306368, 3510)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
    }
  }
