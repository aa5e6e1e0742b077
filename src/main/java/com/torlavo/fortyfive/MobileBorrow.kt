/*
 * Models borrow records read from the server and builds the screens that list them, show one,
 * create one, choose its customer, and log a return or follow-up. The list, detail and action
 * screens each load the whole collection from BorrowPath through mobileLoad and pick by id, so a
 * record that has vanished shows an empty message rather than an error. MobileBorrow's derived
 * flags (returned, overdue, followupDue) drive the filters, labels and status colors. Create and
 * action saves run MobileBorrowValidation first, then post a payload carrying a request_key from
 * rememberBorrowRequestKey, and call onSaved only after the post returns.
 */
package com.torlavo.fortyfive

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

/**
 * One borrow record in display form; the derived flags below read a blank date as unset, so a
 * record with no due date is never overdue and one with no next follow-up date is never follow-up
 * due.
 */
data class MobileBorrow(
    val id: Int,
    val prospectId: Int,
    val name: String,
    val book: String,
    val status: String,
    val reminder: String,
    val borrowedAt: String,
    val dueAt: String,
    val nextFollowupAt: String,
    val returnedAt: String,
    val lastFollowedAt: String,
    val followupCount: Int,
    val commitment: String,
    val notes: String,
) {
    /**
     * Only the exact status "returned" counts; every other flag checks this first, so a returned
     * record is never overdue or follow-up due.
     */
    val returned: Boolean get() = status == "returned"

    // Dates are ISO strings, so string order matches calendar order.
    val overdue: Boolean get() = !returned && dueAt.isNotBlank() && dueAt < MobileDates.today()
    /**
     * Unlike overdue, which needs the due date strictly before today, this uses <=: when both
     * dates equal today, overdue is false but followupDue is true.
     */
    val followupDue: Boolean get() = !returned && nextFollowupAt.isNotBlank() && nextFollowupAt <= MobileDates.today()

    // Any recorded follow-up counts, whether the server reports a count or only the last time.
    val followedUp: Boolean get() = followupCount > 0 || lastFollowedAt.isNotBlank()

    /**
     * The first matching branch wins, so the order sets priority: a record that is both overdue
     * and follow-up due shows the overdue label, and the server's due_soon reminder only shows
     * when the record is neither returned nor overdue.
     */
    val label: String
        get() = when {
            returned -> "已归还"
            overdue -> "已逾期"
            reminder == "due_soon" -> "即将到期"
            followupDue -> "待跟进"
            else -> "借阅中"
        }

    /**
     * Looks up the status code in the followupStatusOptions pairs and shows its text; a status not
     * in that list falls back to the pending placeholder.
     */
    val progressLabel: String get() = NativeAppContracts.followupStatusOptions.firstOrNull { it.first == status }?.second ?: "待确认"

    /**
     * Keys line up with borrowFilters; the empty key, or any unknown one, matches every record,
     * and "active" covers all unreturned records, so it overlaps followup and overdue.
     */
    fun matches(filter: String): Boolean = when (filter) {
        "active" -> !returned
        "followup" -> followupDue
        "overdue" -> overdue
        "returned" -> returned
        else -> true
    }

    /**
     * commitment is stored as display text from commitmentOptions, not as the commitment_hours
     * code, with the pending placeholder when the code is missing or unknown. last_followed_at is
     * the one date kept untruncated, and a missing prospect_id becomes 0, which the detail screen
     * reads as no linked customer.
     */
    companion object {
        // Date fields keep only their yyyy-MM-dd part.
        fun parse(json: JSONObject) = MobileBorrow(
            json.number("id"), json.optInt("prospect_id", 0), json.requiredText("prospect_name"), json.requiredText("book_title"),
            json.requiredText("status"), json.text("reminder_status"), json.text("borrowed_at").take(10), json.text("due_at").take(10),
            json.text("next_followup_at").take(10), json.text("returned_at").take(10), json.text("last_followed_at"), json.number("followup_count"),
            NativeAppContracts.commitmentOptions.firstOrNull { it.first == json.text("commitment_hours") }?.second ?: "待确认", json.paragraphs("notes"),
        )
    }
}

/**
 * Shared by the list, detail and action screens, which all load the full collection from here, and
 * by the create screen's post.
 */
private const val BorrowPath = "/api/borrow-records"
/**
 * Keys must match the cases in MobileBorrow.matches; the empty key means no filtering.
 */
private val borrowFilters = listOf(
    "" to "全部",
    "active" to "借阅中",
    "followup" to "待跟进",
    "overdue" to "已逾期",
    "returned" to "已归还",
)
/**
 * Indexed in parallel with NativeAppContracts.borrowBookTitles: the editor reads bookImages[index]
 * for every title, so a title without an image at the same position would throw
 * IndexOutOfBoundsException, and the heading picks a book's picture by its title's position.
 */
private val bookImages = listOf(R.drawable.book_45sec, R.drawable.book_system, R.drawable.book_handbook)

/**
 * Shows borrow records narrowed by a saved status filter and a saved search query; a row is
 * visible only when it passes both. The search is a case-insensitive substring match on student
 * name or book title, and an empty query matches every record.
 */
@Composable
fun MobileBorrowList(client: ApiClient, onOpen: (String) -> Unit, initialFilter: String = "") {
    // refresh goes to mobileLoad as its key; reload is handed to the header and the load-status
    // row.
    val (refresh, reload) = rememberMobileRefresh()
    val state by mobileLoad(client, BorrowPath, refresh) { root ->
        root.objects("items").map(MobileBorrow::parse)
    }
    // The query is held as a state object too, so the clear control receives the state itself
    // rather than a callback.
    val queryState = rememberSaveable { mutableStateOf("") }
    var query by queryState
    // Held as a state object so the summary tiles below can set it too.
    val filterState = rememberSaveable { mutableStateOf(initialFilter) }
    var filter by filterState
    // Empty while loading or after an error, so the counts and filters below work on no records
    // instead of null.
    val values = state.data.orEmpty()
    val visible = values.filter {
        it.matches(filter) && (it.name.contains(query, true) || it.book.contains(query, true))
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("borrow-list"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item { MobileListTop("借阅记录", "记录借阅和归还，安排下一次跟进。", reload) { onOpen(MobileRoute.BorrowNew) } }
        if (state.data != null) item {
            // Counts only filter matches and ignores the search text: with 10 records of which 3
            // are overdue, the overdue filter shows "3 / 10" even when the query hides some of the
            // three.
            Text(
                text = "${values.count { it.matches(filter) }} / ${values.size}",
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
                color = muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Added only once data exists; it receives filterState so its tiles can switch the filter.
        if (state.data != null) mobileBorrowSummary(values, filterState)
        item { MobileSearchField(query, "搜索学员或书籍", { query = it }) { MobileBorrowSearchClear(queryState) } }
        item { MobileFilterRow(borrowFilters, filter) { filter = it } }
        item { MobileLoadStatus(state.loading, state.error, reload) }
        // Shown only after a load finishes without error; the text tells apart having no records
        // at all from having none that pass the filter and query.
        if (!state.loading && state.error.isBlank() && visible.isEmpty()) {
            item { MobileEmpty(if (values.isEmpty()) "还没有借阅记录" else "没有找到相关借阅") }
        }
        // Keyed by record id, so ids must be unique; LazyColumn rejects duplicate keys.
        items(visible, key = { it.id }) { borrow ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(MobileRoute.borrowDetail(borrow.id)) }
                    .testTag("borrow-row-${borrow.id}")
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(borrow.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                    Text(borrow.book, color = muted, style = MaterialTheme.typography.bodySmall)
                }
                // Red marks only overdue records; every other label, the returned one included,
                // uses blue.
                Text(
                    borrow.label,
                    color = if (borrow.overdue) brandRed else brandBlue,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Shows one record found by id in the full borrow list, with return and follow-up actions while it
 * is not returned. A null from firstOrNull, once loading ends without error, produces the
 * no-longer-exists message.
 */
@Composable
fun MobileBorrowDetail(client: ApiClient, id: Int, onOpen: (String) -> Unit) {
    val (refresh, reload) = rememberMobileRefresh()
    val state by mobileLoad(client, BorrowPath, refresh) { root ->
        root.objects("items").map(MobileBorrow::parse).firstOrNull { it.id == id }
    }
    val value = state.data
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("borrow-detail"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Falls back to a generic title until the record loads or when it is missing.
        item { MobileDetailTop(state.data?.name ?: "借阅", state, reload) }
        if (!state.loading && state.error.isBlank() && value == null) item { MobileEmpty("借阅记录已经不存在") }
        value?.let { borrow ->
            item { MobileBorrowHeading(borrow) }
            item {
                MobileRecordStatus(
                    label = borrow.progressLabel,
                    detail = when {
                        borrow.returned -> "已归还，借阅关系结束"
                        borrow.overdue -> "已逾期，应在后续跟进中记录补救动作"
                        borrow.followedUp -> "已有跟进记录，继续推进阅读行动"
                        else -> "待跟进，先以三个问题开启第一次联系"
                    },
                    tone = if (borrow.overdue) brandRed else if (borrow.returned) muted else brandBlue,
                )
            }
            // Return, follow-up and quick follow-up actions appear only for unreturned records,
            // matching the validations that reject both on returned ones.
            if (!borrow.returned) {
                item {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp, vertical = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Button(
                            onClick = { onOpen(MobileRoute.borrowReturn(borrow.id)) },
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 44.dp),
                            colors = primaryButtonColors,
                            shape = RoundedCornerShape(2.dp),
                        ) {
                            Text("归还")
                        }
                        OutlinedButton(
                            onClick = { onOpen(MobileRoute.borrowFollow(borrow.id)) },
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 44.dp),
                            shape = RoundedCornerShape(2.dp),
                        ) {
                            Text("记录跟进")
                        }
                    }
                }
                item {
                    Column(
                        Modifier.padding(horizontal = 18.dp, vertical = 5.dp),
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        Text("继续跟进", color = muted, style = MaterialTheme.typography.labelMedium)
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                            // Each chip opens the follow-up route with its phrase URL-encoded as a
                            // quick query parameter; MobileBorrowActionEditor accepts a quick
                            // value as its starting notes.
                            MobileQuickFollowupChips().forEach { action ->
                                MobileQuickFollowChip(
                                    text = action,
                                    tag = "borrow-detail-continue-${quickFollowupTestKey(action)}",
                                ) {
                                    // id here is the screen argument, equal to borrow.id because
                                    // the record was found by it.
                                    onOpen("${MobileRoute.borrowFollow(id)}?quick=${action.encode()}")
                                }
                            }
                        }
                    }
                }
            }
            // parse turns a missing prospect_id into 0, so records without a linked customer get
            // no link row.
            if (borrow.prospectId > 0) {
                item {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .padding(horizontal = 18.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("所属客户", modifier = Modifier.width(104.dp), color = muted, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { onOpen(MobileRoute.prospectDetail(borrow.prospectId)) }, modifier = Modifier.testTag("borrow-detail-customer")) { Text(borrow.name) }
                    }
                }
            }
            item { MobileDivider() }
            // Blank values are dropped, so absent dates get no row; the third row shows the return
            // date for returned records and the next follow-up date otherwise.
            listOf(
                "借出日期" to borrow.borrowedAt,
                "应还日期" to borrow.dueAt,
                (if (borrow.returned) "归还日期" else "下次跟进") to if (borrow.returned) borrow.returnedAt else borrow.nextFollowupAt,
                "最近跟进" to borrow.lastFollowedAt,
                "阅读意向" to borrow.progressLabel,
                "学习约定" to borrow.commitment,
            ).filter { it.second.isNotBlank() }.forEach { (label, text) -> item { MobileDetailLine(label, text) } }
            item {
                OutlinedButton(
                    onClick = reload,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp, vertical = 8.dp),
                ) {
                    Text("刷新")
                }
            }
            // The explanatory hint about automatic status appears only while the record is still
            // open.
            item {
                Text(
                    text = if (borrow.returned) "借阅时间线" else "状态由借阅记录和最新跟进自动汇总；归还后保留记录但不再待跟进。",
                    modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 6.dp),
                    color = muted,
                )
            }
        }
    }
}

/**
 * Shows the book's picture when its title exactly equals one of borrowBookTitles, using the image
 * at the same position, otherwise a generic book icon.
 */
@Composable
private fun MobileBorrowHeading(borrow: MobileBorrow) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // indexOf gives -1 for an unknown title, which takeIf turns into null to choose the icon.
        val image = NativeAppContracts.borrowBookTitles.indexOf(borrow.book).takeIf { it >= 0 }
        if (image != null) Image(
            painter = painterResource(bookImages[image]),
            contentDescription = borrow.book,
            modifier = Modifier.size(76.dp),
        ) else Icon(Icons.Default.Book, contentDescription = null, tint = brandBlue, modifier = Modifier.size(48.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(borrow.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Text(borrow.book, style = MaterialTheme.typography.bodyMedium)
            Text(borrow.label, color = if (borrow.overdue) brandRed else brandBlue, modifier = Modifier.testTag("borrow-status"))
        }
    }
}

/**
 * Lists prospects to choose as the borrower; tapping the row or its button both report the
 * prospect id through onSelected. Name search ignores case, while phone search is a plain
 * substring match.
 */
@Composable
fun MobileBorrowCustomerPicker(client: ApiClient, onSelected: (Int) -> Unit) {
    val (refresh, reload) = rememberMobileRefresh()
    val state by mobileLoad(client, "/api/prospects", refresh) { root ->
        root.objects("items").map(MobileProspect::parse)
    }
    var query by rememberSaveable { mutableStateOf("") }
    val values = state.data.orEmpty().filter {
        it.name.contains(query, true) || it.phone.contains(query)
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("borrow-customer-picker"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item { MobileSearchField(query, tag = "borrow-customer-query", onChange = { query = it }) }
        item { MobileLoadStatus(state.loading, state.error, reload) }
        if (!state.loading && state.error.isBlank() && values.isEmpty()) {
            // Distinguishes having no prospects at all from having none that match the query.
            item { MobileEmpty(if (state.data.isNullOrEmpty()) "还没有客户" else "没有找到相关客户") }
        }
        items(values, key = { it.id }) { prospect ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onSelected(prospect.id) }
                    .testTag("borrow-customer-${prospect.id}")
                    .padding(start = 28.dp, top = 6.dp, end = 22.dp, bottom = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f).padding(end = 14.dp)) {
                    Text(prospect.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                    Text(prospect.phone, color = muted, style = MaterialTheme.typography.titleSmall)
                }
                MobileToneButton(
                    text = "使用",
                    tone = brandBlue,
                    enabled = true,
                    tag = "borrow-use-${prospect.id}",
                    onClick = { onSelected(prospect.id) },
                    contentDescription = "借给${prospect.name}",
                    modifier = Modifier.size(width = 76.dp, height = 48.dp),
                )
            }
            MobileDivider()
        }
    }
}

/**
 * Creates a borrow record for the prospect whose id equals prospectId among the loaded prospects.
 * Until they load, or if no id matches, prospect is null and save stops at the choose-borrower
 * message. Defaults are the first book, borrowed today, and due and next follow-up dates from
 * dateOffsetText(7) and dateOffsetText(3).
 */
@Composable
fun MobileBorrowEditor(client: ApiClient, prospectId: Int, onPickCustomer: () -> Unit, onSaved: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    val (refresh, reload) = rememberMobileRefresh()
    val prospects by mobileLoad(client, "/api/prospects", refresh) { root -> root.objects("items").map(MobileProspect::parse) }
    val prospect = prospects.data.orEmpty().firstOrNull { it.id == prospectId }
    // Index into borrowBookTitles and bookImages, not the title itself.
    var book by rememberSaveable { mutableIntStateOf(0) }
    var borrowedAt by rememberSaveable { mutableStateOf(MobileDates.today()) }
    var due by rememberSaveable { mutableStateOf(dateOffsetText(7)) }
    var next by rememberSaveable { mutableStateOf(dateOffsetText(3)) }
    // Holds an option code from commitmentOptions, passed as is to borrowCreatePayload.
    var commitment by rememberSaveable { mutableStateOf("unknown") }
    var notes by rememberSaveable { mutableStateOf("") }
    val keyFor = rememberBorrowRequestKey()
    // Not saveable: a save in flight belongs to this composition's scope, so after recreation the
    // form starts editable again.
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // saving blocks a second submit while a post is running.
    fun save() {
        if (saving) return
        // A missing prospect becomes id 0, which validation rejects, so prospect!! below runs only
        // when prospect is set.
        val id = prospect?.id ?: 0
        val name = prospect?.name.orEmpty()
        val validation = MobileBorrowValidation.create(id, name, borrowedAt, due, next, notes)
        if (validation != null) error = validation else {
            saving = true
            error = ""
            // Runs on the main dispatcher so the state writes in this block stay on the UI thread;
            // a CancellationException, as when the screen leaves composition, is rethrown instead
            // of shown as an error, and finally always clears saving.
            scope.launch(Dispatchers.Main.immediate) {
                try {
                    val payload = NativeAppContracts.borrowCreatePayload(prospect!!.name, NativeAppContracts.borrowBookTitles[book], due, next, commitment, notes, prospect.id)
                        .put("borrowed_at", borrowedAt)
                    // The key is computed before request_key is added, so it depends only on the
                    // form content: retrying the same input after a failure reuses the key, while
                    // changing any field issues a new one.
                    payload.put("request_key", keyFor(payload))
                    val result = client.post(BorrowPath, payload)
                    val created = result.data.requiredObject()
                    // onSaved runs only after both the post and the id read return.
                    onSaved(number(created, "id"))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    error = mobileError(e)
                } finally {
                    saving = false
                }
            }
        }
    }
    MobileForm {
        MobileLoadStatus(prospects.loading, prospects.error, reload)
        OutlinedButton(onClick = onPickCustomer, modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .testTag("borrow-select-customer"), enabled = !saving) {
            Column(horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth()) {
                Text("选择客户", color = muted)
                Text(prospect?.name ?: "选择客户", fontWeight = FontWeight.SemiBold)
                Text(prospect?.phone ?: "选择一个当前进度客户", color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
        Text("借出书籍", style = MaterialTheme.typography.titleSmall)
        // One row per title; the radio button has no click handler of its own, so the whole
        // selectable row handles selection and the disabled state.
        NativeAppContracts.borrowBookTitles.forEachIndexed { index, title ->
            Row(Modifier
                .fillMaxWidth()
                .selectable(book == index, enabled = !saving, role = Role.RadioButton) { book = index }
                .padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                RadioButton(selected = book == index, onClick = null, enabled = !saving)
                Image(painterResource(bookImages[index]), contentDescription = null, modifier = Modifier.size(48.dp))
                Text(title, modifier = Modifier.weight(1f))
            }
        }
        Text("借出日期", style = MaterialTheme.typography.titleSmall)
        MobileDateField(borrowedAt, { borrowedAt = it }, !saving)
        Text("应还日期", style = MaterialTheme.typography.titleSmall)
        MobileDateField(due, { due = it }, !saving)
        Text("下次跟进", style = MaterialTheme.typography.titleSmall)
        MobileDateField(next, { next = it }, !saving)
        MobileChoice("学习约定", commitment, NativeAppContracts.commitmentOptions, !saving) { commitment = it }
        OutlinedTextField(notes, { notes = it }, modifier = Modifier
            .fillMaxWidth()
            .testTag("borrow-create-notes"), enabled = !saving, label = { Text("开放式备注") }, maxLines = 8, minLines = 3)
        MobileSaveButton(saving, error, "borrow-create-save", { save() })
    }
}

/**
 * Records either a return or a follow-up for one borrow record; returning picks the validation,
 * endpoint and payload. The record is loaded by id from the full list, and a returned record shows
 * only a note with no form.
 */
@Composable
fun MobileBorrowActionEditor(client: ApiClient, id: Int, returning: Boolean, onSaved: () -> Unit, quick: String = "") {
    val scope = rememberCoroutineScope()
    val (refresh, reload) = rememberMobileRefresh()
    val state by mobileLoad(client, BorrowPath, refresh) { root ->
        root.objects("items").map(MobileBorrow::parse).firstOrNull { it.id == id }
    }
    val value = state.data
    // Placeholder until the record loads; the effect below replaces it with the record's status.
    var status by rememberSaveable { mutableStateOf("borrowed") }
    var initialized by rememberSaveable { mutableStateOf(false) }
    // A return defaults to today and a follow-up to dateOffsetText(3); the same field serves as
    // the return date or the next follow-up date.
    var actionDate by rememberSaveable { mutableStateOf(if (returning) MobileDates.today() else dateOffsetText(3)) }
    // quick, when passed, becomes the starting notes.
    var notes by rememberSaveable { mutableStateOf(quick) }
    val keyFor = rememberBorrowRequestKey()
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // Copies the loaded status only once; initialized is saveable, so after recreation or a reload
    // the user's chosen status is not overwritten.
    LaunchedEffect(value) {
        if (value != null && !initialized) {
            status = value.status
            initialized = true
        }
    }
    fun save() {
        // Does nothing while a post runs or before the record has loaded.
        if (saving || value == null) return
        val validation = if (returning) MobileBorrowValidation.returned(value, actionDate, notes) else MobileBorrowValidation.followup(value, actionDate, notes)
        if (validation != null) error = validation else {
            saving = true
            error = ""
            scope.launch(Dispatchers.Main.immediate) {
                try {
                    val path = if (returning) "/api/borrow-records/return" else "/api/borrow-records/followup"
                    // Only the follow-up payload carries status; a return sends the id, date and
                    // notes.
                    val payload = if (returning) NativeAppContracts.borrowReturnPayload(id, actionDate, notes)
                    else NativeAppContracts.borrowFollowupPayload(id, status, actionDate, notes)
                    payload.put("request_key", keyFor(payload))
                    val result = client.post(path, payload)
                    // Its return value is unused; onSaved runs only if this call returns.
                    result.data.requiredObject()
                    onSaved()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    error = mobileError(e)
                } finally {
                    saving = false
                }
            }
        }
    }
    MobileForm {
        MobileLoadStatus(state.loading, state.error, reload)
        if (!state.loading && state.error.isBlank() && value == null) MobileEmpty("未找到这条借书记录")
        value?.let { borrow ->
            MobileBorrowHeading(borrow)
            if (borrow.returned) Text("这本书已归还。", color = muted)
            else {
                if (!returning) MobileChoice("阅读意向", status, NativeAppContracts.followupStatusOptions, !saving) { status = it }
                Text(if (returning) "归还日期" else "下次跟进", style = MaterialTheme.typography.titleSmall)
                MobileDateField(actionDate, { actionDate = it }, !saving)
                OutlinedTextField(notes, { notes = it }, modifier = Modifier
                    .fillMaxWidth()
                    .testTag("borrow-action-notes"), enabled = !saving, label = { Text(if (returning) "归还备注" else "跟进备注") }, maxLines = 12, minLines = 5)
                MobileSaveButton(saving, error, "borrow-action-save", { save() })
            }
        }
    }
}

// Keeps one request key per distinct payload; a new key is issued only when the payload changes.
@Composable
fun rememberBorrowRequestKey(): (JSONObject) -> String {
    // Both the last payload text and its key are saveable, so the same key survives recreation.
    // Example: a first call issues key K, repeating the call with an identical payload returns K,
    // and editing the notes changes the text and issues a fresh key.
    var stored by rememberSaveable { mutableStateOf("") }
    var key by rememberSaveable { mutableStateOf("") }
    return { payload ->
        val value = payload.toString()
        if (value != stored || key.isBlank()) {
            stored = value
            key = UUID.randomUUID().toString()
        }
        key
    }
}

// Query text for a route: the quick follow-up phrase travels URL-encoded.
private fun String.encode(): String = Uri.encode(this)
