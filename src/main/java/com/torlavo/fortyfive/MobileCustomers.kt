/*
 * Adds, edits and shows prospects (customers), and records follow-up contacts with them. The edit,
 * detail and follow-up screens each load the full prospects list and pick the entry whose id
 * equals customerId, so a missing customer shows an empty-state text instead of an error. Every
 * save follows the same pattern: it is refused while saving is true, it posts from a coroutine in
 * the composition's scope on Main.immediate, onDone runs only on success, and a failure becomes
 * the error text under the save button. Form fields are kept with rememberSaveable, while saving
 * and error reset on recreation.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val ProspectsPath = "/api/prospects"
/**
 * Six options, "0" to "5", with the same string on both sides of each pair. The influence and
 * commitment choices turn the picked string back into an Int with toInt.
 */
private val levelOptions = (0..5).map { "$it" to "$it" }

/**
 * Adds a customer (customerId null: name, phone, notes) or edits the loaded one (stage,
 * relationship, score, influence, commitment, next follow-up, notes).
 */
@Composable
fun MobileCustomerEditor(client: ApiClient, customerId: Int?, onDone: () -> Unit) {
    // A null id means a new customer with only name, phone and notes. Any id opens the full
    // profile editor for that customer.
    if (customerId == null) MobileCustomerAdd(client, onDone) else MobileCustomerEdit(client, customerId, onDone)
}

@Composable
private fun MobileCustomerAdd(client: ApiClient, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = rememberSaveable { mutableStateOf("") }
    val phone = rememberSaveable { mutableStateOf("") }
    val notes = rememberSaveable { mutableStateOf("") }
    // saveProspectQuickAdd writes its success or failure text here; only a failure stays on screen.
    val message = remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    fun save() {
        if (saving) return
        // The checks run in order and the first failure wins: a blank name is reported before the
        // phone. The phone is checked only when something was typed, since it is optional.
        error = when {
            name.value.isBlank() -> "请填写客户姓名。"
            phone.value.isNotBlank() && !MobileValidation.phone(phone.value) -> "请输入正确的 11 位手机号。"
            else -> ""
        }
        if (error.isNotEmpty()) return
        saving = true
        scope.launch(Dispatchers.Main.immediate) {
            // A local flag set by the success callback. It lets the code below choose between
            // onDone and showing the failure.
            var saved = false
            // The phone is trimmed in place before the save, because saveProspectQuickAdd receives
            // the state holders themselves rather than their values.
            phone.value = phone.value.trim()
            saveProspectQuickAdd(client, name, phone, notes, { saved = true }, message)
            saving = false
            // saving is cleared before either branch. On failure, the text saveProspectQuickAdd
            // wrote into message is copied into error, where the save button shows it.
            if (saved) onDone() else error = message.value
        }
    }
    MobileForm {
        OutlinedTextField(name.value, { name.value = it }, modifier = Modifier.fillMaxWidth().testTag("customer-name"), enabled = !saving, label = { Text("姓名") }, singleLine = true)
        OutlinedTextField(phone.value, { phone.value = it }, modifier = Modifier.fillMaxWidth().testTag("customer-phone"), enabled = !saving, label = { Text("手机号（可不填）") }, singleLine = true)
        OutlinedTextField(notes.value, { notes.value = it }, modifier = Modifier.fillMaxWidth().testTag("customer-notes"), enabled = !saving, label = { Text("客户备注") }, minLines = 3, maxLines = 8)
        MobileSaveButton(saving, error, "customer-save", { save() })
    }
}

@Composable
private fun MobileCustomerEdit(client: ApiClient, customerId: Int, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Here the pair is (token, trigger): passing reload to the status row lets the user refetch
    // the list after a failure.
    val (refresh, reload) = rememberMobileRefresh()
    val state by mobileLoad(client, ProspectsPath, refresh) { root ->
        root.objects("items").map(MobileProspect::parse).firstOrNull { it.id == customerId }
    }
    val value = state.data
    // These defaults are placeholders. The effect below overwrites them with the customer's values
    // once the customer has loaded.
    var stage by rememberSaveable { mutableStateOf("new") }
    var relationship by rememberSaveable { mutableStateOf("") }
    var score by rememberSaveable { mutableIntStateOf(60) }
    var influence by rememberSaveable { mutableIntStateOf(0) }
    var commitment by rememberSaveable { mutableIntStateOf(0) }
    var next by rememberSaveable { mutableStateOf("") }
    var notes by rememberSaveable { mutableStateOf("") }
    // The flag is saveable, so after recreation a reload does not overwrite edits the user has
    // already made.
    var initialized by rememberSaveable { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // Seeds the fields from the loaded customer once, as the borrow action editor does.
    LaunchedEffect(value) {
        if (value != null && !initialized) {
            stage = value.stage
            relationship = value.relationship
            score = value.score
            influence = value.influence
            commitment = value.commitment
            // Keeps the first ten characters, the length of a yyyy-MM-dd date, so any time part
            // sent by the server is dropped before the date field sees it.
            next = value.nextFollowup.take(10)
            notes = value.notes
            initialized = true
        }
    }
    fun save() {
        // Until the customer has loaded, value is null and save does nothing. This stops the
        // defaults from being sent as the profile.
        if (saving || value == null) return
        // A blank date is allowed and sent as is. Only a non-blank date must pass
        // MobileDates.valid.
        if (next.isNotBlank() && !MobileDates.valid(next)) {
            error = "请选择有效的跟进日期。"
            return
        }
        saving = true
        error = ""
        scope.launch(Dispatchers.Main.immediate) {
            try {
                // Every profile field is sent together, so fields the user left alone go back with
                // their seeded values.
                client.updateProspectProfile(customerId, stage, relationship, score, influence, commitment, next, notes)
                onDone()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = mobileError(e)
            } finally {
                saving = false
            }
        }
    }
    MobileForm {
        MobileLoadStatus(state.loading, state.error, reload)
        // The not-found text appears only after an error-free load that found no customer with
        // this id.
        if (!state.loading && state.error.isBlank() && value == null) MobileEmpty("客户已经不存在")
        value?.let { customer ->
            Text(customer.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            MobileChoice("当前阶段", stage, NativeAppContracts.prospectStageOptions, !saving) { stage = it }
            OutlinedTextField(relationship, { relationship = it }, modifier = Modifier.fillMaxWidth().testTag("customer-relationship"), enabled = !saving, label = { Text("关系") }, singleLine = true)
            Text("推进评分：$score 分", style = MaterialTheme.typography.titleSmall)
            // 21 stops of 5 points from 0 to 100.
            Slider(score.toFloat(), { score = (it / 5).toInt() * 5 }, enabled = !saving, valueRange = 0f..100f, steps = 19)
            MobileChoice("影响力", "$influence", levelOptions, !saving) { influence = it.toInt() }
            MobileChoice("投入意愿", "$commitment", levelOptions, !saving) { commitment = it.toInt() }
            Text("下次跟进日期", style = MaterialTheme.typography.titleSmall)
            MobileDateField(next, { next = it }, !saving)
            OutlinedTextField(notes, { notes = it }, modifier = Modifier.fillMaxWidth().testTag("customer-notes"), enabled = !saving, label = { Text("客户备注") }, minLines = 3, maxLines = 8)
            MobileSaveButton(saving, error, "customer-save", { save() })
        }
    }
}

/**
 * One customer (picked by id from the prospects list), the ways to edit, follow up and lend a
 * book, and the customer's book loans.
 */
@Composable
fun MobileCustomerDetail(client: ApiClient, customerId: Int, onOpenRoute: (String) -> Unit) {
    // One token drives both loads, so a single reload refetches both the customer and the loans.
    val (refresh, reload) = rememberMobileRefresh()
    val state by mobileLoad(client, ProspectsPath, refresh) { root ->
        root.objects("items").map(MobileProspect::parse).firstOrNull { it.id == customerId }
    }
    // All borrow records are fetched and then filtered on the client by prospectId. No loans for
    // this customer gives an empty list, not null.
    val borrows by mobileLoad(client, "/api/borrow-records", refresh) { root ->
        root.objects("items").map(MobileBorrow::parse).filter { it.prospectId == customerId }
    }
    val value = state.data
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("customer-detail"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // The header shows a generic title until the customer has loaded, and it also shows the
        // loading and error state of the prospect load.
        item { MobileDetailTop(value?.name ?: "客户", state, reload) }
        if (!state.loading && state.error.isBlank() && value == null) item { MobileEmpty("客户已经不存在") }
        value?.let { customer ->
            item {
                MobileRecordStatus(
                    label = customer.stageName,
                    detail = when {
                        customer.nextFollowup.isBlank() -> "还没有安排下次跟进"
                        customer.due -> "今天需要跟进：${customer.nextFollowup}"
                        else -> "下次跟进：${customer.nextFollowup}"
                    },
                    tone = if (customer.due) brandRed else brandBlue,
                )
            }
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Button(
                        onClick = { onOpenRoute(MobileRoute.prospectFollowup(customer.id)) },
                        modifier = Modifier.weight(1f).heightIn(min = 44.dp).testTag("customer-followup"),
                        colors = primaryButtonColors,
                        shape = RoundedCornerShape(2.dp),
                    ) { Text("记录跟进") }
                    OutlinedButton(
                        onClick = { onOpenRoute(MobileRoute.borrowFor(customer.id)) },
                        modifier = Modifier.weight(1f).heightIn(min = 44.dp).testTag("customer-borrow"),
                        shape = RoundedCornerShape(2.dp),
                    ) { Text("借书") }
                    OutlinedButton(
                        onClick = { onOpenRoute(MobileRoute.prospectEdit(customer.id)) },
                        modifier = Modifier.weight(1f).heightIn(min = 44.dp).testTag("customer-edit"),
                        shape = RoundedCornerShape(2.dp),
                    ) { Text("编辑资料") }
                }
            }
            item { MobileDivider() }
            // Only phone, relationship and notes can be filtered out here. Score, influence and
            // commitment always carry a unit suffix, so even 0 gives a non-blank line such as "0 /
            // 5".
            listOf(
                "电话" to customer.phone,
                "关系" to customer.relationship,
                "推进评分" to "${customer.score} 分",
                "影响力" to "${customer.influence} / 5",
                "投入意愿" to "${customer.commitment} / 5",
                "客户备注" to customer.notes,
            ).filter { it.second.isNotBlank() }.forEach { (label, text) -> item { MobileDetailLine(label, text) } }
            item { MobileSection("借书记录") }
            item { MobileLoadStatus(borrows.loading, borrows.error, reload) }
            // data is null while loading or after a failure. So the no-loans text appears only
            // after a successful load that returned an empty list.
            if (borrows.data?.isEmpty() == true) item { MobileEmpty("还没有借书给这位客户") }
            // Keying rows by borrow id keeps each row's state attached to its record when the list
            // changes after a reload.
            items(borrows.data.orEmpty(), key = { it.id }) { borrow ->
                BorrowRecordItem(borrow) { onOpenRoute(MobileRoute.borrowDetail(it.id)) }
            }
        }
    }
}

/**
 * Records one contact with the customer: how, what came of it, and when to follow up next.
 */
@Composable
fun MobileFollowupEditor(client: ApiClient, customerId: Int, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val (refresh, reload) = rememberMobileRefresh()
    val state by mobileLoad(client, ProspectsPath, refresh) { root ->
        root.objects("items").map(MobileProspect::parse).firstOrNull { it.id == customerId }
    }
    val value = state.data
    // The contact type starts at the first option in the contract's list. The value stored is the
    // pair's first element.
    var type by rememberSaveable { mutableStateOf(NativeAppContracts.prospectActivityOptions.first().first) }
    var outcome by rememberSaveable { mutableStateOf("") }
    // The next date is prefilled from dateOffsetText(3). The user may clear it, since a blank date
    // passes validation.
    var next by rememberSaveable { mutableStateOf(dateOffsetText(3)) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    fun save() {
        if (saving || value == null) return
        error = when {
            // A contact result is required. The date is checked only when it is not blank, the
            // same rule the profile editor uses.
            outcome.isBlank() -> "请填写本次联系结果。"
            next.isNotBlank() && !MobileDates.valid(next) -> "请选择有效的跟进日期。"
            else -> ""
        }
        if (error.isNotEmpty()) return
        saving = true
        scope.launch(Dispatchers.Main.immediate) {
            try {
                // NativeAppContracts builds the request body from the customer id, type, outcome
                // and next date. The response is not read, and onDone follows only if the post
                // does not throw.
                client.post(NativeAppContracts.prospectActivitiesPath, NativeAppContracts.prospectActivityPayload(customerId, type, outcome, next))
                onDone()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = mobileError(e)
            } finally {
                saving = false
            }
        }
    }
    MobileForm {
        MobileLoadStatus(state.loading, state.error, reload)
        if (!state.loading && state.error.isBlank() && value == null) MobileEmpty("客户已经不存在")
        value?.let { customer ->
            Text(customer.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            MobileChoice("联系方式", type, NativeAppContracts.prospectActivityOptions, !saving) { type = it }
            OutlinedTextField(outcome, { outcome = it }, modifier = Modifier.fillMaxWidth().testTag("customer-followup-outcome"), enabled = !saving, label = { Text("联系结果") }, minLines = 3, maxLines = 8)
            Text("下次跟进日期", style = MaterialTheme.typography.titleSmall)
            MobileDateField(next, { next = it }, !saving)
            Text("只记录实际发生的沟通结果；保存后会进入今日优先级。", color = muted, style = MaterialTheme.typography.bodySmall)
            MobileSaveButton(saving, error, "customer-followup-save", { save() })
        }
    }
}
