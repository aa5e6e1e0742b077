/*
 * Turns a nineteen-argument save function and the form state it needs into a plain no-argument
 * callable. The constructor captures the scope, busy flag, text fields, message, client, reload
 * callback and four score states. invoke forwards them unchanged, and the function gets the same
 * state objects, so it reads values current at call time and its writes reach the form.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Binds the screen's saveProfile function to the captured form state.
internal class SaveProfileAction(
    private val saveProfile: (
        CoroutineScope,
        MutableState<Boolean>,
        MutableState<String>,
        MutableState<String>,
        MutableState<String>,
        MutableState<String>,
        MutableState<String>,
        MutableState<String>,
        ApiClient,
        () -> Unit,
        MutableState<String>,
        MutableState<String>,
        MutableState<String>,
        MutableState<String>,
        MutableState<String>,
        MutableIntState,
        MutableIntState,
        MutableIntState,
        MutableIntState
    ) -> Unit,
    private val scope: CoroutineScope,
    private val profileBusy: MutableState<Boolean>,
    private val currentFocus: MutableState<String>,
    private val healthGoal: MutableState<String>,
    private val careerGoal: MutableState<String>,
    private val financeGoal: MutableState<String>,
    private val freedomGoal: MutableState<String>,
    private val formMessage: MutableState<String>,
    private val client: ApiClient,
    private val reload: () -> Unit,
    private val selectedStage: MutableState<String>,
    private val weeklyHours: MutableState<String>,
    private val monthlyIncome: MutableState<String>,
    private val monthlyExpenses: MutableState<String>,
    private val emergencyMonths: MutableState<String>,
    private val healthScore: MutableIntState,
    private val careerScore: MutableIntState,
    private val financeScore: MutableIntState,
    private val timeScore: MutableIntState
) : () -> Unit {
    // Each call runs saveProfile again; whether an overlapping save is skipped depends on how
    // saveProfile uses profileBusy.
    override fun invoke() {
        // Order must match the function type, and many neighbouring parameters are
        // MutableState<String>, so swapping two, such as healthGoal and careerGoal, still compiles
        // but feeds the wrong field.
        saveProfile(
            scope,
            profileBusy,
            currentFocus,
            healthGoal,
            careerGoal,
            financeGoal,
            freedomGoal,
            formMessage,
            client,
            reload,
            selectedStage,
            weeklyHours,
            monthlyIncome,
            monthlyExpenses,
            emergencyMonths,
            healthScore,
            careerScore,
            financeScore,
            timeScore
        )
    }
}
