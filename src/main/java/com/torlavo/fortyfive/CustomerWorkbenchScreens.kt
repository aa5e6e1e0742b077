/*
 * The workbenches of the Customers tab, built from their pieces: the CRM board (customer-crm),
 * which opens a prospect's profile in place, and the book-loan workbench (borrow-workbench) with
 * its inline follow-up and return, the quick-borrow form and the prospect quick-add.
 */
package com.torlavo.fortyfive

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

private const val ProspectsPath = "/api/prospects"
private const val BorrowRecordsPath = "/api/borrow-records"

/** Prospects with their counts; tapping one shows the prospect's profile here. */
@Composable
fun ProspectCrmWorkbenchScreen(client: ApiClient) {
    val refresh = remember { mutableIntStateOf(0) }
    val selectedProspectId = remember { mutableIntStateOf(0) }
    val prospectId = selectedProspectId.intValue
    if (prospectId > 0) {
        BackHandler { selectedProspectId.intValue = 0 }
        ProspectProfileScreen(client, prospectId, onBack = { selectedProspectId.intValue = 0 }, onChanged = { refresh.intValue++ })
        return
    }
    val load by mobileLoad(client, ProspectsPath, refresh.intValue) { it }
    val data = load.data
    val error = remember(load) { mutableStateOf(if (data == null) load.error else "") }
    val prospects = data?.firstArray("items") ?: JSONArray()
    val list = prospects.toObjectList()
    LazyColumn(Modifier.fillMaxSize().testTag("prospect-crm"), contentPadding = PaddingValues(vertical = 12.dp)) {
        item(key = "board") { ProspectCrmCardItem(prospects, data?.optJSONObject("counts") ?: JSONObject(), refresh)(this) }
        item(key = "status") { MobileLoadStatus(load.loading && data == null, "", {}) }
        if (error.value.isNotBlank()) item(key = "error") { ProspectCrmErrorItem(error)(this) }
        if (data != null && list.isEmpty()) item(key = "empty") { MobileEmpty("还没有客户名单。先在借书工作台添加名单线索。") }
        items(list.size, key = ProspectItemsKey({ it.optInt("id") }, list), contentType = ProspectItemsContentType(ProspectItemsDefaultContentType, list)) { index ->
            ProspectItemRow(list, selectedProspectId)(this, index)
        }
    }
}

/** One prospect: the profile form, a contact to log, and the timeline the server builds. */
@Composable
fun ProspectProfileScreen(client: ApiClient, prospectId: Int, onBack: () -> Unit, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    val refresh = remember { mutableIntStateOf(0) }
    val load by mobileLoad(client, "${NativeAppContracts.prospectProfilePath}?id=$prospectId", refresh.intValue) { it }
    val data = load.data
    val prospect = data?.optJSONObject("prospect") ?: JSONObject()
    // The form follows each load of the profile, so a save shows what the server stored.
    val stage = remember(data) { mutableStateOf(prospect.optString("stage").ifBlank { "new" }) }
    val relationship = remember(data) { mutableStateOf(prospect.optString("relationship")) }
    val score = remember(data) { mutableIntStateOf(prospect.optInt("score", 60)) }
    val influenceLevel = remember(data) { mutableIntStateOf(prospect.optInt("influence_level")) }
    val commitmentLevel = remember(data) { mutableIntStateOf(prospect.optInt("commitment_level")) }
    val nextFollowupAt = remember(data) { mutableStateOf(cleanDate(prospect.optString("next_followup_at")).take(10).ifBlank { dateOffsetText(3) }) }
    val notes = remember(data) { mutableStateOf(prospect.optString("notes")) }
    val activityType = remember { mutableStateOf(NativeAppContracts.prospectActivityOptions.first().first) }
    val activityOutcome = remember { mutableStateOf("") }
    val activityNextAt = remember { mutableStateOf(dateOffsetText(3)) }
    val submitting = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().testTag("prospect-profile"), contentPadding = PaddingValues(vertical = 12.dp)) {
        item(key = "back") { Box(Modifier.padding(horizontal = 8.dp)) { ProspectProfileBackButton(onBack)(this@item) } }
        item(key = "status") { MobileLoadStatus(load.loading && data == null, if (data == null) load.error else "", { refresh.intValue++ }) }
        if (data != null) {
            item(key = "hero") { ProspectProfileHeroItem(prospect)(this) }
            if (message.value.isNotBlank()) item(key = "message") { Box(Modifier.padding(horizontal = 16.dp)) { ProspectProfileMessageItem(message)(this@item) } }
            item(key = "form") {
                ProspectProfileItemContent(stage, relationship, score, nextFollowupAt, notes, scope, submitting, client, prospectId, influenceLevel, commitmentLevel, message, refresh, onChanged)
            }
            item(key = "contact") {
                with(ProspectRecordCardItem(activityType, activityOutcome, activityNextAt, scope, submitting, client, prospectId, message, refresh, onChanged)) { Content() }
            }
            item(key = "timeline") { with(ProspectTimelineItem(data.firstArray("timeline"))) { Content() } }
        }
    }
}

/**
 * The book-loan workbench: progress from the records' summary, each loan with its inline
 * follow-up and return, a quick form to lend a book, and the prospect quick-add.
 */
@Composable
fun BorrowScreen(client: ApiClient, onOpen: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val refreshKey = remember { mutableIntStateOf(0) }
    val selectedRecordId = remember { mutableIntStateOf(0) }
    val actionMode = remember { mutableStateOf("") }
    val followupStatus = remember { mutableStateOf("borrowed") }
    val nextFollowupAt = remember { mutableStateOf("") }
    val returnedAt = remember { mutableStateOf("") }
    val actionNotes = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val recordsLoad by mobileLoad(client, BorrowRecordsPath, refreshKey.intValue) { it }
    val prospectsLoad by mobileLoad(client, ProspectsPath, refreshKey.intValue) { it }
    val data = recordsLoad.data
    val error = remember(recordsLoad, prospectsLoad) {
        mutableStateOf(if (data == null) recordsLoad.error else if (prospectsLoad.data == null) prospectsLoad.error else "")
    }
    val records = data?.firstArray("items") ?: JSONArray()
    val list = records.toObjectList()
    val prospects = prospectsLoad.data?.firstArray("items")?.toObjectList().orEmpty()
    LazyColumn(Modifier.fillMaxSize().testTag("borrow-workbench"), contentPadding = PaddingValues(vertical = 12.dp)) {
        item(key = "progress", content = BorrowProgressItem(records, data?.optJSONObject("summary") ?: JSONObject()))
        item(key = "status") { MobileLoadStatus(recordsLoad.loading && data == null, "", {}) }
        if (error.value.isNotBlank()) item(key = "error") { BorrowErrorItem(error)(this) }
        if (message.value.isNotBlank()) item(key = "message") { Box(Modifier.padding(horizontal = 16.dp)) { BorrowMessageItem(message)(this@item) } }
        if (data != null && list.isEmpty()) item(key = "empty") { MobileEmpty("还没有借书记录。先在下面登记借出第一本书。") }
        items(list.size, key = BorrowRecordsKeyLookup({ (it as JSONObject).optInt("id") }, list), contentType = BorrowRecordsContentTypeLookup(BorrowRecordsNullContentType, list)) { index ->
            BorrowRecordItemContent(list, scope, client, selectedRecordId, actionMode, followupStatus, nextFollowupAt, returnedAt, actionNotes, submitting, message, refreshKey)(this, index)
        }
        item(key = "quick-borrow") { BorrowQuickForm(prospects, scope, client, message, refreshKey) }
        item(key = "quick-add") { BorrowScreenItemContent(client, refreshKey)(this) }
        item(key = "add") { Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { BorrowAddButtonItem { onOpen(MobileRoute.BorrowNew) }(this@item) } }
    }
}

/**
 * Lends a book to a prospect from the list: who, which book, the weekly commitment and the dates.
 * On success the workbench reloads and the form clears; a refusal keeps what was chosen.
 */
@Composable
private fun BorrowQuickForm(
    prospects: List<JSONObject>,
    scope: CoroutineScope,
    client: ApiClient,
    message: MutableState<String>,
    refreshKey: MutableIntState,
) {
    val selectedProspectId = remember { mutableIntStateOf(0) }
    val prospectName = remember { mutableStateOf("") }
    val book = remember { mutableStateOf(NativeAppContracts.borrowBookTitles.first()) }
    val commitmentHours = remember { mutableStateOf(NativeAppContracts.commitmentOptions.first().first) }
    val dueAt = remember { mutableStateOf(dateOffsetText(14)) }
    val nextAt = remember { mutableStateOf(dateOffsetText(3)) }
    val notes = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val titles = NativeAppContracts.borrowBookTitles
    val options = NativeAppContracts.commitmentOptions
    val rowSpacing = Arrangement.spacedBy(8.dp)
    QuickFormCard("快速登记借书") {
        Text("借给谁", color = muted, style = MaterialTheme.typography.labelMedium)
        if (prospects.isEmpty()) Text("名单里还没有对象，先在下面添加名单线索。", color = muted, style = MaterialTheme.typography.bodySmall)
        LazyRow(Modifier.fillMaxWidth(), horizontalArrangement = rowSpacing) {
            items(prospects.size, key = ProspectKey({ it.optInt("id") }, prospects), contentType = ProspectContentType(ProspectNullContentType, prospects), itemContent = ProspectItem(prospects, selectedProspectId, prospectName))
        }
        Text("借出书籍", color = muted, style = MaterialTheme.typography.labelMedium)
        LazyRow(Modifier.fillMaxWidth(), horizontalArrangement = rowSpacing) {
            items(titles.size, itemContent = BorrowBookItem(titles, book))
        }
        Text("每周学习投入", color = muted, style = MaterialTheme.typography.labelMedium)
        LazyRow(Modifier.fillMaxWidth(), horizontalArrangement = rowSpacing) {
            items(options.size, key = CommitmentHourKey({ it.first }, options), contentType = CommitmentHourContentType(CommitmentHourNullContentType, options), itemContent = CommitmentHourItem(options, commitmentHours))
        }
        AppTextField("应还日期", dueAt.value, { dueAt.value = it })
        AppTextField("首次跟进日期", nextAt.value, { nextAt.value = it })
        AppTextField("借书备注", notes.value, { notes.value = it }, minLines = 2)
        SubmitButton(if (saving.value) "正在登记" else "登记借出", !saving.value) {
            scope.launch {
                saving.value = true
                runCatching {
                    client.post(
                        BorrowRecordsPath,
                        NativeAppContracts.borrowCreatePayload(prospectName.value, book.value, dueAt.value, nextAt.value, commitmentHours.value, notes.value, selectedProspectId.intValue),
                    )
                }.onSuccess { result ->
                    message.value = displayMessage(asJsonObject(result.data).optString("message"), "借书已登记。")
                    selectedProspectId.intValue = 0
                    prospectName.value = ""
                    notes.value = ""
                    refreshKey.intValue += 1
                }.onFailure { failure ->
                    message.value = displayMessage(failure.message, "借书登记失败。")
                }
                saving.value = false
            }
        }
    }
}
