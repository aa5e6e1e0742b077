package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Adapts the profile form state to a lazy-list item. The caller owns every holder; this class only
 * reads and writes them. Passing the same instances keeps the remembered callbacks below stable
 * across recompositions.
 */
internal class LifeProfileItem(
    private val selectedStage: MutableState<String>,
    private val currentFocus: MutableState<String>,
    private val weeklyHours: MutableState<String>,
    private val monthlyIncome: MutableState<String>,
    private val monthlyExpenses: MutableState<String>,
    private val emergencyMonths: MutableState<String>,
    private val healthScore: MutableIntState,
    private val careerScore: MutableIntState,
    private val financeScore: MutableIntState,
    private val timeScore: MutableIntState,
    private val healthGoal: MutableState<String>,
    private val careerGoal: MutableState<String>,
    private val financeGoal: MutableState<String>,
    private val freedomGoal: MutableState<String>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val reload: () -> Unit,
    private val profileBusy: MutableState<Boolean>,
    private val formMessage: MutableState<String>,
) : ItemContent {
    /**
     * The LazyItemScope receiver is not used, so the card renders the same wherever the list
     * places it.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading each value here subscribes this item to that state, so any edit recomposes the
        // card. Each change callback is remembered with its own holder as the key and is rebuilt
        // only when a different holder is supplied.
        LifeProfileCard(
            selectedStage = selectedStage.value,
            onSelectedStageChange = remember(selectedStage) {
                { value: String -> selectedStage.value = value }
            },
            currentFocus = currentFocus.value,
            onCurrentFocusChange = remember(currentFocus) {
                { value: String -> currentFocus.value = value }
            },
            weeklyHours = weeklyHours.value,
            onWeeklyHoursChange = remember(weeklyHours) {
                { value: String -> weeklyHours.value = value }
            },
            monthlyIncome = monthlyIncome.value,
            onMonthlyIncomeChange = remember(monthlyIncome) {
                { value: String -> monthlyIncome.value = value }
            },
            monthlyExpenses = monthlyExpenses.value,
            onMonthlyExpensesChange = remember(monthlyExpenses) {
                { value: String -> monthlyExpenses.value = value }
            },
            emergencyMonths = emergencyMonths.value,
            onEmergencyMonthsChange = remember(emergencyMonths) {
                { value: String -> emergencyMonths.value = value }
            },
            healthScore = healthScore.intValue,
            onHealthScoreChange = remember(healthScore) {
                { value: Int -> healthScore.intValue = value }
            },
            careerScore = careerScore.intValue,
            onCareerScoreChange = remember(careerScore) {
                { value: Int -> careerScore.intValue = value }
            },
            financeScore = financeScore.intValue,
            onFinanceScoreChange = remember(financeScore) {
                { value: Int -> financeScore.intValue = value }
            },
            timeScore = timeScore.intValue,
            onTimeScoreChange = remember(timeScore) {
                { value: Int -> timeScore.intValue = value }
            },
            healthGoal = healthGoal.value,
            onHealthGoalChange = remember(healthGoal) {
                { value: String -> healthGoal.value = value }
            },
            careerGoal = careerGoal.value,
            onCareerGoalChange = remember(careerGoal) {
                { value: String -> careerGoal.value = value }
            },
            financeGoal = financeGoal.value,
            onFinanceGoalChange = remember(financeGoal) {
                { value: String -> financeGoal.value = value }
            },
            freedomGoal = freedomGoal.value,
            onFreedomGoalChange = remember(freedomGoal) {
                { value: String -> freedomGoal.value = value }
            },
            busy = profileBusy.value,
            message = formMessage.value,
            onSave = remember(
                currentFocus,
                healthGoal,
                careerGoal,
                financeGoal,
                freedomGoal,
                this.scope,
                client,
                selectedStage,
                weeklyHours,
                monthlyIncome,
                monthlyExpenses,
                emergencyMonths,
                healthScore,
                careerScore,
                financeScore,
                timeScore,
                reload,
            ) {
                    // This must be this.scope: inside invoke, a bare scope is the LazyItemScope
                    // parameter, not the CoroutineScope. The holders themselves are passed rather
                    // than their values, so the save can read the fields as they stand when it
                    // runs, not as they were when this action was remembered.
                    SaveProfileAction(
                        saveProfile = ::saveProfile,
                        scope = this.scope,
                        client = client,
                        profileBusy = profileBusy,
                        formMessage = formMessage,
                        reload = reload,
                        selectedStage = selectedStage,
                        currentFocus = currentFocus,
                        weeklyHours = weeklyHours,
                        monthlyIncome = monthlyIncome,
                        monthlyExpenses = monthlyExpenses,
                        emergencyMonths = emergencyMonths,
                        healthScore = healthScore,
                        careerScore = careerScore,
                        financeScore = financeScore,
                        timeScore = timeScore,
                        healthGoal = healthGoal,
                        careerGoal = careerGoal,
                        financeGoal = financeGoal,
                        freedomGoal = freedomGoal,
                    )
            },
        )
    }
}
