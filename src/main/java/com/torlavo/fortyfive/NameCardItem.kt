/*
 * Loads the name-card studio's status object from the server, derives purchase progress from it,
 * and renders it as a single card in a lazy list. NameCardStudioScreen owns all state and hands
 * the mutable holders to NameCardItem, which writes back into them. The sync button bumps a
 * counter that relaunches the fetch effect. The open button sets an editor URL, which makes the
 * screen swap the list for NameCardEditor until back clears it.
 */
package com.torlavo.fortyfive

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import org.json.JSONObject

/**
 * Draws the card from values the caller has already derived. It only reads loading and error, and
 * only writes editorUrl and refreshKey, so fetching stays with the caller; being a LazyItemScope
 * extension, it can only be called inside a lazy list item.
 */
@Composable
private fun LazyItemScope.NameCardItem(
    available: Boolean,
    remaining: Int,
    enabled: Boolean,
    purchased: Int,
    required: Int,
    progress: Float,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    launchUrl: String,
    editorUrl: MutableState<String>,
    refreshKey: MutableIntState,
) {
    Card(
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color(0xFFE1E5EA)),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            VisualCardHeader(
                title = if (available) "名片工作室已解锁" else "正版书籍购买进度",
                subtitle = if (available) "可以填写资料、预览并导出文件。" else "再购买 $remaining 本即可解锁。",
                icon = Icons.Filled.AccountCircle,
                accent = if (available) Color(0xFF2F7D5B) else brandBlue,
                badge = when {
                    // Branch order matters: a disabled studio shows this label even when available
                    // is true, and the count badge appears only when the studio is enabled but not
                    // yet available.
                    !enabled -> "暂未开放"
                    available -> "已解锁"
                    else -> "$purchased／$required 本"
                },
            )
            // While a fetch runs, the spinner replaces the bar and counts, so stale numbers are
            // never shown beside it.
            if (loading.value) {
                CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 3.dp)
            } else {
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().height(9.dp).clip(RoundedCornerShape(4.dp)), color = if (available) Color(0xFF2F7D5B) else brandRed, trackColor = Color(0xFFE9EDF2))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) { Text("已累计 $purchased 本", color = muted); Text("目标 $required 本", color = ink, fontWeight = FontWeight.Bold) }
            }
            // A blank message is hidden, and the caller resets error to an empty string after each
            // successful fetch, so the message disappears on the next good sync.
            if (error.value.isNotBlank()) Text(error.value, color = brandRed, style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Both the flag and a non-blank URL are needed; with available true but no URL,
                // only the sync button is shown.
                if (available && launchUrl.isNotBlank()) {
                    Button({ editorUrl.value = launchUrl }, shape = RoundedCornerShape(8.dp)) {
                        Icon(Icons.Filled.AccountCircle, null, Modifier.size(19.dp)); Spacer(Modifier.width(7.dp)); Text("打开名片工作室", fontWeight = FontWeight.Bold)
                    }
                }
                // The counter is a LaunchedEffect key in NameCardStudioScreen, so incrementing it
                // cancels any running fetch and starts a new one.
                OutlinedButton({ refreshKey.intValue++ }, shape = RoundedCornerShape(8.dp)) { Icon(Icons.Filled.Refresh, null, Modifier.size(18.dp)); Spacer(Modifier.width(7.dp)); Text("同步状态") }
            }
        }
    }
}

/**
 * The name-card studio (me-name-card): the book-purchase progress the server reports, and once the
 * studio is opened, its editor page; back closes the editor again.
 */
@Composable
fun NameCardStudioScreen(client: ApiClient) {
    // Starts true so the first frame shows the spinner before any response arrives.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }
    val editorUrl = remember { mutableStateOf("") }
    val refreshKey = remember { mutableIntStateOf(0) }
    // Before the first response every opt read below falls back to its default: counts 0,
    // available false, enabled true.
    val status = remember { mutableStateOf(JSONObject()) }
    // Runs on first composition and again whenever client or refreshKey changes; a key change
    // cancels the coroutine already running.
    LaunchedEffect(client, refreshKey.intValue) {
        loading.value = true
        try {
            status.value = client.get("/api/value-added/name-card/status").data.requiredObject()
            error.value = ""
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = mobileError(e)
        }
        loading.value = false
    }
    // While a URL is set, the editor replaces the whole list and the return skips the list below;
    // BackHandler is registered only in this branch.
    if (editorUrl.value.isNotBlank()) {
        BackHandler { editorUrl.value = "" }
        NameCardEditor(editorUrl.value)
        return
    }
    // Missing keys read as 0.
    val purchased = status.value.optInt("purchased")
    val required = status.value.optInt("required")
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        item {
            // Example: required 10, purchased 3 gives progress 0.3 and remaining 7 when the server
            // omits it; purchased 12 clamps progress to 1 and remaining to 0; required 0 gives
            // progress 0, avoiding division by zero.
            NameCardItem(
                available = status.value.optBoolean("available"),
                remaining = status.value.optInt("remaining", (required - purchased).coerceAtLeast(0)),
                enabled = status.value.optBoolean("enabled", true),
                purchased = purchased,
                required = required,
                progress = if (required > 0) (purchased.toFloat() / required).coerceIn(0f, 1f) else 0f,
                loading = loading,
                error = error,
                launchUrl = readableText(status.value.optString("launch_url")),
                editorUrl = editorUrl,
                refreshKey = refreshKey,
            )
        }
    }
}
