/*
 * Builds the Compose screens of the mobile app: Today, Customers, Actions, Learning, Profile, and
 * the shared rows, headers, metrics and status blocks they reuse. Each data screen gets a refresh
 * token from rememberMobileRefresh and passes it to one or more mobileLoad calls, each of which
 * fetches a JSON path through ApiClient and decodes it into a MobileLoad state. Each screen then
 * renders a LazyColumn from that state. MobileLoadStatus shows the spinner or error, and the list
 * or an empty message fills in below. Taps never navigate directly; every screen reports a feature
 * id through its onOpen callback and leaves routing to the caller.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CardMembership
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonAddAlt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Returns the current refresh token and a lambda that bumps it. Because mobileLoad keys on the
 * token, bumping it restarts every load that received this token.
 */
@Composable
fun rememberMobileRefresh(): Pair<Int, () -> Unit> {
    // Both values use plain remember, not rememberSaveable, so a recreated composition starts
    // again at 0 and again skips its own first resume. That composition loads anyway, because its
    // produceState blocks start fresh.
    var refreshToken by remember { mutableIntStateOf(0) }
    // Tracks whether the initial ON_RESUME has already been seen, so that only returning to the
    // screen counts as a refresh.
    var hasResumedOnce by remember { mutableStateOf(false) }
    // The first resume is the initial display; only later resumes trigger a reload.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // The check reads the flag before setting it. On the first resume the flag is false, so
        // only the flag changes. On the second resume the token goes from 0 to 1.
        if (hasResumedOnce) refreshToken++
        hasResumedOnce = true
    }
    // The same lambda serves as the manual refresh for buttons and retry actions. Each tap adds
    // one, which is enough to change the produceState key.
    return refreshToken to { refreshToken++ }
}

/**
 * Produces a state that starts as MobileLoad<T>() and is replaced once the request finishes. The
 * keys are client, path and refreshToken, so a change to any of them cancels the running fetch and
 * starts a new one. decode is not a key, so a different decoder alone does not trigger a reload.
 */
@Composable
fun <T> mobileLoad(client: ApiClient, path: String, refreshToken: Int, decode: (JSONObject) -> T): State<MobileLoad<T>> =
    produceState(MobileLoad<T>(), client, path, refreshToken) {
        // The state value is written inside a Main.immediate context, so the UI state is always
        // assigned on the main thread.
        withContext(Dispatchers.Main.immediate) {
            // The try covers both the request and the decoder. A malformed JSON field therefore
            // becomes an error message in the state instead of crashing the screen.
            loadMobile(client, path) { decode(it.requiredObject()) }
        }
    }

/**
 * Maps a failure to a user-facing message. The order of the branches matters: specific status
 * codes come first, then the 5xx range, then any other ApiException, and finally every non-API
 * exception, which is treated as a network problem. For example, 503 falls into the 500..599
 * branch, while 404 reaches safeApiMessage.
 */
fun mobileError(e: Exception): String = when {
    e is ApiException && e.statusCode == 401 -> "登录已过期，请重新登录。"
    e is ApiException && e.statusCode == 403 -> "当前账号尚未开通此功能，请在「我的」查看正版权益。"
    e is ApiException && e.statusCode == 429 -> "操作频繁，请稍后重试。"
    e is ApiException && e.statusCode in 500..599 -> "服务暂时不可用，请稍后重试。"
    // Only ApiExceptions without a dedicated status branch get here. The message is passed
    // together with the status code, and a null message becomes an empty string.
    e is ApiException -> safeApiMessage(e.message.orEmpty(), e.statusCode)
    else -> "内容暂时无法读取，请检查网络后重试。"
}

/**
 * Renders a spinner row while loading is true and an error block with a retry button while error
 * is not blank. The two conditions are independent, so a caller that passes both sees both. Every
 * caller passes loading only while data is still null, and passes the error only in that case too.
 */
@Composable
fun MobileLoadStatus(
    loading: Boolean,
    error: String,
    retry: () -> Unit
) {
    // The spinner appears only while loading is true. Since callers also require data == null, a
    // refresh over existing data keeps showing the old rows instead of a spinner.
    if (loading) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
            Text("正在加载", color = muted)
        }
    }
    // A blank error string hides the whole block, which is how callers suppress it once data
    // exists. The test tag lets UI tests find the error text.
    if (error.isNotBlank()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(error, color = brandRed, modifier = Modifier.testTag("load-error"))
            TextButton(onClick = retry) {
                Text("重新加载", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Section header row. The trailing slot runs in RowScope, so callers can add icons that sit at the
 * right end.
 */
@Composable
fun MobileSection(title: String, trailing: @Composable RowScope.() -> Unit = {}) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 18.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take all the free width, which pushes whatever trailing()
        // emits to the end of the row.
        Text(title, modifier = Modifier.weight(1f), color = muted, style = MaterialTheme.typography.titleSmall)
        trailing()
    }
}

/**
 * The same header with a trailing content class.
 */
@Composable
fun MobileSection(title: String, trailing: RowContent) = MobileSection(title) { trailing(this) }

/**
 * Whole-width clickable list row: a leading icon, a title with an optional subtitle, a trailing
 * chevron, and an inset divider below it.
 */
@Composable
fun MobileRow(title: String, subtitle: String? = "", icon: ImageVector = Icons.Filled.ChevronRight, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Icon(icon, null, Modifier.size(24.dp), tint = brandBlue)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
            // The subtitle line is left out entirely when the subtitle is blank, so single-line
            // rows stay compact.
            if (!subtitle.isNullOrBlank()) Text(subtitle, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Icon(Icons.Filled.ChevronRight, null, Modifier.size(18.dp), tint = muted)
    }
    // The 58.dp inset lines the divider up with the text column: 20.dp start padding plus the
    // 24.dp icon plus 14.dp spacing.
    HorizontalDivider(Modifier.padding(start = 58.dp), color = Color(0xFFEDF0F2))
}

/**
 * Add button that opens a dropdown of the features featureSpecs returns for the given screen. The
 * expanded flag is local to this composable.
 */
@Composable
fun MobileFeatureMenu(screen: Screen, onOpen: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Filled.Add, "更多功能", tint = brandBlue)
        }
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            // Each item closes the menu before calling onOpen with the feature id, so the menu is
            // already dismissed when navigation happens.
            featureSpecs(screen).forEach { feature ->
                DropdownMenuItem(
                    text = { Text(featureTitle(feature)) },
                    onClick = {
                        expanded = false
                        onOpen(feature.id)
                    },
                    leadingIcon = { Icon(featureIcon(feature), null) }
                )
            }
        }
    }
}

/**
 * Today screen. Two loads, the dashboard and the today workbench, share one refresh token, so the
 * header refresh button, a resume, or a retry reloads both together.
 */
@Composable
fun MobileTodayScreen(client: ApiClient, user: NativeUser, onOpen: (String) -> Unit) {
    // The token and the refresh lambda are passed to both mobileLoad calls and to every retry
    // action on this screen.
    val (refreshToken, refresh) = rememberMobileRefresh()
    val dashboard by mobileLoad(client, "/api/dashboard", refreshToken) { MobileDashboard.parse(it) }
    val workbench by mobileLoad(client, "/api/today-workbench", refreshToken) { json ->
        json.objects("items").map { MobilePriority.parse(it) }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            // The subtitle is today's date in the device's default time zone, formatted with a
            // Chinese month/day/weekday pattern under Locale.CHINA.
            MobileHeader(
                title = "今天",
                subtitle = Instant.now().atZone(java.time.ZoneId.systemDefault()).toLocalDate().format(DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.CHINA)),
                trailing = { IconButton(onClick = refresh) { Icon(Icons.Filled.Refresh, null) } },
                trailingDescription = "刷新今日内容"
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(20.dp, 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Column(Modifier.weight(1f)) {
                    Text("你好，${user.name}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Text(maskPhone(user.phone).ifBlank { "正在同步你的学习状态" }, color = muted, style = MaterialTheme.typography.bodySmall)
                }
            }
            MobileSection("今日摘要")
            Card(Modifier.fillMaxWidth().padding(16.dp, 8.dp), shape = RoundedCornerShape(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(16.dp)) {
                    Icon(Icons.Filled.Shield, null, tint = if (user.verified) brandBlue else brandRed)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(if (user.verified) "当前账号可使用原生课程能力" else "需要先完成客户验证", fontWeight = FontWeight.SemiBold)
                        Text("不同权益可以同时拥有，课程、直播和服务能力按权益展示。", color = muted, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        // The verification prompt card is added only for unverified users. It sits above the
        // dashboard metrics.
        if (!user.verified) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFDEEEB))
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text("正版权益尚未验证", color = brandRed, fontWeight = FontWeight.SemiBold)
                        Text("完成验证后，可使用已开通的课程资料。", color = brandRed, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { onOpen(MobileRouteFeature.ClientVerification) }) {
                            Text("验证", color = brandRed)
                        }
                    }
                }
            }
        }
        // The spinner appears only on the first load, and the error appears only while no
        // dashboard data exists.
        item { MobileLoadStatus(dashboard.loading && dashboard.data == null, if (dashboard.data == null) dashboard.error else "", refresh) }
        val data = dashboard.data
        // The metric row appears only after the dashboard has decoded. The two metrics route to
        // the book loans and the learning route.
        if (data != null) {
            item { MobileTodayRowItem(data, onOpen)(this) }
        }
        item { MobileSection("今日重点") }
        item { MobileLoadStatus(workbench.loading && workbench.data == null, if (workbench.data == null) workbench.error else "", refresh) }
        val items = workbench.data.orEmpty()
        // The empty message needs all three conditions: loading has finished, there is no error,
        // and the list is empty. A failed load therefore shows only the error and not also
        // "nothing today".
        if (!workbench.loading && workbench.error.isBlank() && items.isEmpty()) item { MobileEmpty("今天没有需要你逐条判断的重点") }
        // Workbench rows are addressed by index with no key, so a reload that reorders tasks
        // recomposes rows by position.
        items(items.size) { index ->
            // Each row opens its own task's route.
            MobileTodayItem(items) { task -> MobileTodayTaskClick(onOpen, task)() }(this, index)
        }
        item { MobileSection("操作") }
        // The three shortcut rows follow. Each one
        // becomes its own lazy item, appended after the workbench list.
        item { MobileTodayAddCustomerItem(onOpen)(this) }
        item { MobileTodayWorkRecordItem(onOpen)(this) }
        item { MobileTodayLifeStyleItem(onOpen)(this) }
        // The beginner runway: each step opens the screen it names.
        item { MobileSection("新手跑道") }
        NativeAppContracts.beginnerRunwaySteps.forEach { step ->
            item { MobileRow("${step.step}. ${step.title}", step.source) { onOpen(step.featureId) } }
        }
    }
}

/**
 * Label above a large number. The default onClick does nothing but still makes the column
 * clickable.
 */
@Composable
fun MobileMetric(label: String, value: Int, modifier: Modifier = Modifier, onClick: () -> Unit = {}) =
    Column(modifier.clickable(onClick = onClick).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, color = muted, style = MaterialTheme.typography.bodySmall)
        Text("$value", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineMedium)
    }

/**
 * Muted full-width text used by every screen as its empty-list message.
 */
@Composable
fun MobileEmpty(text: String) = Text(text, Modifier.fillMaxWidth().padding(24.dp), color = muted)

/**
 * The same empty message, findable by tests under tag.
 */
@Composable
fun MobileEmpty(tag: String, text: String) = Text(text, Modifier.fillMaxWidth().padding(24.dp).testTag(tag), color = muted)

/**
 * Screen title with an optional subtitle; trailing sits at the right end and trailingDescription
 * names it for accessibility.
 */
@Composable
fun MobileHeader(
    title: String,
    subtitle: String = "",
    trailing: @Composable RowScope.() -> Unit = {},
    trailingDescription: String = ""
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 16.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            if (subtitle.isNotBlank()) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = muted)
        }
        Row(
            modifier = if (trailingDescription.isBlank()) Modifier else Modifier.semantics { contentDescription = trailingDescription },
            verticalAlignment = Alignment.CenterVertically,
            content = trailing
        )
    }
}

/**
 * Scrolling form column used by the editor screens.
 */
@Composable
fun MobileForm(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content
    )
}

/**
 * The editors' save button: the error above it in red, 正在保存 while busy, disabled meanwhile.
 */
@Composable
fun MobileSaveButton(busy: Boolean, error: String, tag: String, onClick: () -> Unit) {
    if (error.isNotBlank()) Text(error, color = brandRed, modifier = Modifier.testTag("$tag-error"))
    Button(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth().testTag(tag)) {
        Text(if (busy) "正在保存" else "保存", fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Customers screen. It loads prospects once per refresh token and then filters them locally by the
 * search query and the stage, without any further request.
 */
@Composable
fun MobileCustomersScreen(client: ApiClient, onOpen: (String) -> Unit) {
    val (refreshToken, refresh) = rememberMobileRefresh()
    val prospects by mobileLoad(client, "/api/prospects", refreshToken) { json ->
        json.objects("items").map { MobileProspect.parse(it) }
    }
    // The query and the stage use rememberSaveable, so the search text and the stage filter
    // survive configuration changes. The loaded list does not survive them; it is fetched again.
    val search = rememberSaveable { mutableStateOf("") }
    var query by search
    var stage by rememberSaveable { mutableStateOf("") }
    var stageMenu by remember { mutableStateOf(false) }
    val source = prospects.data.orEmpty()
    // A blank stage matches every stage. name.contains ignores case, but phone.contains does not.
    // An empty query matches every row, because every string contains the empty string. For
    // example, the query "li" matches the name "Li Lei".
    val rows = source.filter { row ->
        (stage.isBlank() || row.stage == stage) && (row.name.contains(query, true) || row.phone.contains(query))
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            OutlinedTextField(
                query, { query = it }, leadingIcon = { Icon(Icons.Filled.Search, null) },
                trailingIcon = { MobileCustomersSearchTrailing(search) },
                placeholder = { Text("搜索客户、电话") }, singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            )
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chip is selected only while no stage is set. Its label shows the current
                // stage, and tapping it clears the stage back to all.
                FilterChip(selected = stage.isBlank(), onClick = { stage = "" }, label = { Text(NativeAppContracts.prospectStageOptions.find { it.first == stage }?.second ?: "全部") })
                // The filter button lists the stages; picking one filters the rows by its key.
                Box {
                    OutlinedButton(onClick = { stageMenu = true }, modifier = Modifier.semantics {
                        contentDescription = "筛选客户"
                        role = Role.Button
                    }) { Text("筛选") }
                    DropdownMenu(stageMenu, onDismissRequest = { stageMenu = false }) {
                        NativeAppContracts.prospectStageOptions.forEach { (key, label) ->
                            DropdownMenuItem(text = { Text(label) }, onClick = { stage = key; stageMenu = false })
                        }
                    }
                }
            }
        }
        // The summary metrics count the unfiltered source list, so they do not change with the
        // search text or the stage chip.
        if (prospects.data != null) item {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                // A row is counted only when its stage string exactly equals one of the listed
                // values.
                MobileMetric("在跟", source.count { it.stage in listOf("new", "contacted", "reading", "interested", "meeting") })
                MobileMetric("已报名/学习中", source.count { it.stage == "joined" })
                MobileMetric("逾期", source.count { it.due })
            }
        }
        if (prospects.data != null) item { MobileCustomersCountItem(source)(this) }
        item {
            MobileSection("跟进队列", {
                IconButton(onClick = { onOpen("customer-add") }) { Icon(Icons.Filled.PersonAddAlt, "添加客户") }
                MobileFeatureMenu(Screen.Customers, onOpen)
            })
        }
        item { MobileLoadStatus(prospects.loading && prospects.data == null, if (prospects.data == null) prospects.error else "", refresh) }
        // The empty message tells an empty list apart from a filter that hid every row, by
        // checking source separately from rows.
        if (!prospects.loading && prospects.error.isBlank() && rows.isEmpty()) item { MobileEmpty(if (source.isEmpty()) "当前名单没有客户，也可以录入新客户" else "当前筛选下没有客户") }
        // Rows are keyed by prospect id. Compose requires these keys to be unique within the list,
        // so duplicate ids from the server would fail at layout time.
        items(rows.size, key = { rows[it].id }) { index ->
            val client = rows[index]
            MobileRow(client.name, listOf(client.stageName, client.nextFollowup.let { if (it.isBlank()) "" else "下次跟进：$it" }).filter(String::isNotBlank).joinToString(" · "), onClick = CustomerOpenAction(onOpen, client))
        }
        mobileBorrowSection(refresh, onOpen)
        item { MobileBorrowRecordItem(onOpen)(this) }
    }
}

/**
 * Actions screen: two fixed shortcut rows, followed by the study check-ins from one load.
 */
@Composable
fun MobileActionsScreen(client: ApiClient, onOpen: (String) -> Unit) {
    val (refreshToken, refresh) = rememberMobileRefresh()
    val checkins by mobileLoad(client, "/api/study-checkins", refreshToken) { json ->
        json.objects("items").map { MobileCheckin.parse(it) }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            MobileHeader("动作", trailing = { IconButton(onClick = { onOpen(MobileRouteFeature.NewActionFromServer) }) { Icon(Icons.Filled.Add, null) } }, trailingDescription = "记录新的课程动作")
        }
        item { MobileRow("记录新的课程动作", icon = Icons.Filled.Add) { onOpen(MobileRouteFeature.NewAction) } }
        item { MobileActionsMeetingItem(onOpen) }
        item { MobileActionsTeamItem(onOpen) }
        item { MobileActionsSectionItem(refresh, onOpen) }
        item { MobileLoadStatus(checkins.loading && checkins.data == null, if (checkins.data == null) checkins.error else "", refresh) }
        // Unlike the other screens, the empty message here depends only on data being a non-null
        // empty list. It stays hidden while data is null, whether the load is still running or has
        // failed.
        if (checkins.data?.isEmpty() == true) item { MobileEmpty("还没有课程进度，可以从记录课程进度开始") }
        val rows = checkins.data.orEmpty()
        // Check-in rows are keyed by id, so ids must be unique.
        items(rows.size, key = { rows[it].id }) { index ->
            MobileActionsCheckinItem(rows, index, onOpen)
        }
    }
}

/**
 * Learning screen. It loads modules and optionally narrows them to one category. If the load
 * reports the course_access entitlement as required, the screen shows only the access card.
 */
@Composable
fun MobileLearningScreen(client: ApiClient, onOpen: (String) -> Unit, category: String? = null) {
    val (refreshToken, refresh) = rememberMobileRefresh()
    val modules by mobileLoad(client, "/api/modules", refreshToken) { json ->
        json.objects("items").map { MobileModule.parse(it) }
    }
    val course = category
    // A null category keeps every module. Otherwise a module is kept only when its category string
    // equals the given one exactly.
    val rows = modules.data.orEmpty().filter { course == null || it.category == course }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        // requiredEntitlements is read from the load state. When it contains course_access, only
        // the locked card is added.
        if (modules.requiredEntitlements.contains("course_access")) {
            item {
                MobileCourseAccessRequiredCard(
                    { onOpen(MobileRouteFeature.Profile) },
                    { onOpen(MobileRouteFeature.Website) }
                )
            }
            // Returning from the LazyColumn builder stops any further items from being added, so
            // the header, chips, list and featured rows are all skipped.
            return@LazyColumn
        }
        item { MobileHeader("学习") }
        item { MobileCourseSectionItem(refresh, onOpen)(this) }
        // This uses the same first-load-only spinner and no-data-only error rule as the other
        // screens.
        item { MobileLoadStatus(modules.loading && modules.data == null, if (modules.data == null) modules.error else "", refresh) }
        if (!modules.loading && modules.error.isBlank() && rows.isEmpty()) item { MobileEmpty("当前没有可展示的学习内容") }
        items(rows.size, key = { rows[it].id }) { index ->
            MobileLearningModuleItem(rows, onOpen)(this, index)
        }
        item { MobileSection("练习与记录") }
        item { MobileExamItem(onOpen)(this) }
        item { MobileRecordItem(onOpen)(this) }
    }
}

/**
 * Locked-course card with two actions, one to view entitlements and one to choose a course. The
 * test tags let UI tests find the card and both buttons.
 */
@Composable
fun MobileCourseAccessRequiredCard(
    onViewEntitlements: () -> Unit,
    onChooseCourse: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 24.dp)
            .testTag("course-access-required"),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                tint = brandBlue,
                modifier = Modifier.size(42.dp)
            )
            Text("课程暂未开通", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
            Text("开通课程权益后，就可以继续学习章节并记录进度。", color = muted)
            Button(
                onClick = onViewEntitlements,
                modifier = Modifier.fillMaxWidth().testTag("course-access-view-entitlements"),
                shape = RoundedCornerShape(8.dp)
            ) {
                Text("查看我的权益")
            }
            OutlinedButton(
                onClick = onChooseCourse,
                modifier = Modifier.fillMaxWidth().testTag("course-access-shop"),
                shape = RoundedCornerShape(8.dp)
            ) {
                Text("选择课程权益")
            }
            HorizontalDivider()
            Text("已付款但暂时看不到课程？请先刷新权益或联系管理员。", color = muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}


/**
 * Profile screen, built only from the user object and the Me feature list, with no network load.
 * Because of that it has no refresh or loading state.
 */
@Composable
fun MobileProfileScreen(user: NativeUser, onOpen: (String) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    Box(Modifier.size(84.dp).clip(CircleShape).background(brandBlue), contentAlignment = Alignment.Center) {
                        // The avatar shows the first character of the name. An empty name gives an
                        // empty string, leaving the circle blank.
                        Text(user.name.take(1), color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineMedium)
                    }
                    Column {
                        Text(user.name, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
                        Text(maskPhone(user.phone), color = muted)
                    }
                }
                Text(if (user.verified) "正版已验证" else "验证资料以正式服务为准", color = if (user.verified) brandBlue else brandRed)
                Text("这里显示账号与权益信息；网页端高级编辑暂不在 Android App 中开放。", color = muted)
            }
        }
        item {
            Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(onClick = { onOpen(MobileRouteFeature.CourseShop) }, modifier = Modifier.weight(1f)) { Text("礼遇商店") }
                OutlinedButton(onClick = { onOpen(MobileRouteFeature.ClientVerification) }, modifier = Modifier.weight(1f)) { Text("验证客户") }
            }
        }
        val features = featureSpecs(Screen.Me)
        // Feature rows are keyed by feature id. Each one passes its id to onOpen, just like the
        // Add menu does.
        items(features.size, key = { features[it].id }) { index ->
            val row = features[index]
            MobileRow(featureTitle(row), "点击查看", featureIcon(row)) { onOpen(row.id) }
        }
        item { MobileRow("收货地址", "新增、编辑和设置默认地址") { onOpen("addresses") } }
    }
}
