/*
 * The life-style path (feature home-life-style): one load of the snapshot (/api/life-style) shown
 * through its item pieces, and the saves of the profile, wishes and commitments. Every form holder
 * lives in the screen, so the forms outlast their lazy items and a reload.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Form text of a profile number: whole numbers without ".0". */
private fun lifeNumberText(value: Double): String =
    if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString() else value.toString()

@Composable
fun MobileLifeStyleScreen(client: ApiClient, onOpen: (String) -> Unit) {
    val (refreshToken, reload) = rememberMobileRefresh()
    val load = mobileLoad(client, "/api/life-style", refreshToken, MobileLifeStyleSnapshot::parse)
    // A reload starts from an empty MobileLoad; the last snapshot stays on screen meanwhile.
    val lastSnapshot = remember { mutableStateOf<MobileLifeStyleSnapshot?>(null) }
    val snapshot = load.value.data ?: lastSnapshot.value
    SideEffect { load.value.data?.let { lastSnapshot.value = it } }
    val scope = rememberCoroutineScope()

    val selectedStage = remember { mutableStateOf("work") }
    val currentFocus = remember { mutableStateOf("") }
    val weeklyHours = remember { mutableStateOf("") }
    val monthlyIncome = remember { mutableStateOf("") }
    val monthlyExpenses = remember { mutableStateOf("") }
    val emergencyMonths = remember { mutableStateOf("") }
    val healthScore = remember { mutableIntStateOf(0) }
    val careerScore = remember { mutableIntStateOf(0) }
    val financeScore = remember { mutableIntStateOf(0) }
    val timeScore = remember { mutableIntStateOf(0) }
    val healthGoal = remember { mutableStateOf("") }
    val careerGoal = remember { mutableStateOf("") }
    val financeGoal = remember { mutableStateOf("") }
    val freedomGoal = remember { mutableStateOf("") }
    val profileBusy = remember { mutableStateOf(false) }
    val profileMessage = remember { mutableStateOf("") }
    val wishFormVisible = remember { mutableStateOf(false) }
    val wishTitle = remember { mutableStateOf("") }
    val wishWhy = remember { mutableStateOf("") }
    val wishDate = remember { mutableStateOf("") }
    val wishMessage = remember { mutableStateOf("") }
    val commitmentFormVisible = remember { mutableStateOf(false) }
    val commitmentType = remember { mutableStateOf("career") }
    val commitmentTitle = remember { mutableStateOf("") }
    val commitmentPromise = remember { mutableStateOf("") }
    val commitmentDate = remember { mutableStateOf("") }
    val commitmentMessage = remember { mutableStateOf("") }

    // The form takes the stored profile whenever it changes (first load, after a save).
    val profile = snapshot?.profile
    LaunchedEffect(profile?.signature) {
        profile ?: return@LaunchedEffect
        selectedStage.value = profile.lifeStage
        currentFocus.value = profile.currentFocus
        weeklyHours.value = lifeNumberText(profile.weeklyHours)
        monthlyIncome.value = lifeNumberText(profile.monthlyIncome)
        monthlyExpenses.value = lifeNumberText(profile.monthlyExpenses)
        emergencyMonths.value = lifeNumberText(profile.emergencyMonths)
        healthScore.intValue = profile.healthScore
        careerScore.intValue = profile.careerScore
        financeScore.intValue = profile.financeScore
        timeScore.intValue = profile.timeScore
        healthGoal.value = profile.healthGoal
        careerGoal.value = profile.careerGoal
        financeGoal.value = profile.financeGoal
        freedomGoal.value = profile.freedomGoal
    }

    LazyColumn(Modifier.fillMaxSize().testTag("life-style-list"), contentPadding = PaddingValues(vertical = 12.dp)) {
        item { MobileLifeStyleHeaderItem(snapshot, reload) }
        item(content = lifeStyleLoadStatusItem(reload, load))
        if (snapshot != null) {
            item(content = lifeSummaryItem(snapshot))
            item { MobileLifeStyleItemContent(snapshot, onOpen) }
            item {
                LifeProfileItem(
                    selectedStage, currentFocus, weeklyHours, monthlyIncome, monthlyExpenses, emergencyMonths,
                    healthScore, careerScore, financeScore, timeScore, healthGoal, careerGoal, financeGoal, freedomGoal,
                    scope, client, reload, profileBusy, profileMessage,
                )(this)
            }
            item { LifeRiskItem(snapshot)(this) }
            item { LifeFreedomItem(snapshot)(this) }
            item { LifeNinetyDayItem(snapshot, onOpen)(this) }
            item {
                MobileLifeWishesItem(snapshot, wishFormVisible, wishTitle, wishWhy, wishDate, scope, client, reload, wishMessage)(this)
                LifeFormMessage(wishMessage.value, "wish-message")
            }
            item {
                MobileLifeCommitmentsItem(
                    snapshot, commitmentFormVisible, commitmentType, commitmentTitle, commitmentPromise, commitmentDate,
                    scope, client, reload, commitmentMessage,
                )(this)
                LifeFormMessage(commitmentMessage.value, "commitment-message")
            }
        }
    }
}

/** What the server answered to a refused save, under the card it belongs to. */
@Composable
private fun LifeFormMessage(message: String, tag: String) {
    if (message.isNotBlank()) {
        Text(message, Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp).testTag(tag), color = brandRed)
    }
}

/**
 * Posts one life-style record; a refusal or a failure becomes the form's message, a success clears
 * it, runs onSaved and reloads the snapshot.
 */
private fun postLifeStyle(
    scope: CoroutineScope,
    client: ApiClient,
    path: String,
    body: JSONObject,
    formMessage: MutableState<String>,
    reload: () -> Unit,
    onSaved: () -> Unit = {},
    onDone: () -> Unit = {},
) {
    scope.launch {
        try {
            client.post(path, body).data.requiredObject()
            formMessage.value = ""
            onSaved()
            reload()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            formMessage.value = mobileError(error)
        } finally {
            onDone()
        }
    }
}

/**
 * The profile save that SaveProfileAction binds (its parameter order): one save at a time; the
 * numbers go as typed, so the server judges them.
 */
internal fun saveProfile(
    scope: CoroutineScope,
    profileBusy: MutableState<Boolean>,
    currentFocus: MutableState<String>,
    healthGoal: MutableState<String>,
    careerGoal: MutableState<String>,
    financeGoal: MutableState<String>,
    freedomGoal: MutableState<String>,
    formMessage: MutableState<String>,
    client: ApiClient,
    reload: () -> Unit,
    selectedStage: MutableState<String>,
    weeklyHours: MutableState<String>,
    monthlyIncome: MutableState<String>,
    monthlyExpenses: MutableState<String>,
    emergencyMonths: MutableState<String>,
    healthScore: MutableIntState,
    careerScore: MutableIntState,
    financeScore: MutableIntState,
    timeScore: MutableIntState,
) {
    if (profileBusy.value) return
    profileBusy.value = true
    val body = jsonOf(
        "life_stage" to selectedStage.value,
        "current_focus" to currentFocus.value.trim(),
        "weekly_available_hours" to weeklyHours.value.trim(),
        "monthly_income" to monthlyIncome.value.trim(),
        "monthly_expenses" to monthlyExpenses.value.trim(),
        "emergency_months" to emergencyMonths.value.trim(),
        "health_score" to healthScore.intValue,
        "career_score" to careerScore.intValue,
        "finance_score" to financeScore.intValue,
        "time_score" to timeScore.intValue,
        "health_goal" to healthGoal.value.trim(),
        "career_goal" to careerGoal.value.trim(),
        "finance_goal" to financeGoal.value.trim(),
        "freedom_goal" to freedomGoal.value.trim(),
    )
    postLifeStyle(scope, client, "/api/life-style/profile", body, formMessage, reload, onDone = { profileBusy.value = false })
}

internal fun saveWish(
    scope: CoroutineScope,
    titleState: MutableState<String>,
    formMessageState: MutableState<String>,
    client: ApiClient,
    reload: () -> Unit,
    whyState: MutableState<String>,
    dateState: MutableState<String>,
    formVisibleState: MutableState<Boolean>,
) {
    val body = jsonOf(
        "title" to titleState.value.trim(),
        "why" to whyState.value.trim(),
        "target_date" to dateState.value.trim(),
    )
    postLifeStyle(scope, client, "/api/life-style/wishes", body, formMessageState, reload, onSaved = {
        titleState.value = ""
        whyState.value = ""
        dateState.value = ""
        formVisibleState.value = false
    })
}

internal fun saveCommitment(
    scope: CoroutineScope,
    titleState: MutableState<String>,
    promiseState: MutableState<String>,
    formMessageState: MutableState<String>,
    client: ApiClient,
    reload: () -> Unit,
    typeState: MutableState<String>,
    dateState: MutableState<String>,
    formVisibleState: MutableState<Boolean>,
) {
    val body = jsonOf(
        "commitment_type" to typeState.value,
        "title" to titleState.value.trim(),
        "promise" to promiseState.value.trim(),
        "due_date" to dateState.value.trim(),
    )
    postLifeStyle(scope, client, "/api/life-style/commitments", body, formMessageState, reload, onSaved = {
        titleState.value = ""
        promiseState.value = ""
        dateState.value = ""
        formVisibleState.value = false
    })
}
