package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Captures everything appendContent needs to build the lazy list. State holders are passed as
 * objects rather than values, so writes made inside the list reach the owner. Only screenState is
 * read-only.
 */
class MobileLifeStyleListContent(
    private val snapshot: MobileLifeStyleSnapshot?,
    private val onReload: () -> Unit,
    private val screenState: State<MobileLifeStyleScreen>,
    private val editingGoal: MutableState<MobileLifeGoal?>,
    private val editingMilestone: MutableState<MobileMilestone?>,
    private val firstSelectedId: MutableState<Int?>,
    private val secondSelectedId: MutableState<Int?>,
    private val editingHabit: MutableState<MobileLifeHabit?>,
    private val editingHabitCompletion: MutableState<MobileLifeHabitCompletion?>,
    private val firstCount: MutableIntState,
    private val secondCount: MutableIntState,
    private val thirdCount: MutableIntState,
    private val fourthCount: MutableIntState,
    private val editingPeriodic: MutableState<MobileLifePeriodic?>,
    private val editingPeriodicStage: MutableState<MobileLifePeriodicStage?>,
    private val editingPeriodicCycle: MutableState<MobileLifePeriodicCycle?>,
    private val editingPeriodicCommitment: MutableState<MobileLifePeriodicCommitment?>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val editingCommitment: MutableState<MobileLifeCommitment?>,
    private val editingWish: MutableState<MobileLifeWish?>,
    private val onSceneChange: (MobileLifeScene) -> Unit,
    private val firstText: MutableState<String>,
    private val secondText: MutableState<String>,
    private val thirdText: MutableState<String>,
    private val firstNumber: MutableState<Int>,
    private val secondNumber: MutableState<Int>,
    private val fourthText: MutableState<String>,
    private val fifthText: MutableState<String>,
    private val sixthText: MutableState<String>,
    private val seventhText: MutableState<String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // Several arguments share a type, such as MutableState<String> and MutableIntState. Keep
        // this order aligned with appendContent, because a swap compiles silently. firstNumber and
        // secondNumber sit between thirdText and fourthText.
        appendContent(snapshot, onReload, screenState, editingGoal, editingMilestone, firstSelectedId, secondSelectedId, editingHabit, editingHabitCompletion, firstCount, secondCount, thirdCount, fourthCount, editingPeriodic, editingPeriodicStage, editingPeriodicCycle, editingPeriodicCommitment, scope, client, editingCommitment, editingWish, onSceneChange, firstText, secondText, thirdText, firstNumber, secondNumber, fourthText, fifthText, sixthText, seventhText, listScope)
    }
}
