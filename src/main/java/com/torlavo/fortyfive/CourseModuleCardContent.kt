/*
 * Renders the course-map card from state it shares with its caller, which holds the module list,
 * lesson list, loading flag, selected module id and status message. The header shows how many
 * lessons are loaded. The body then shows one of three things: a spinner while loading, a
 * scrollable row of module chips plus details of the selected module, or an empty notice. Tapping
 * a chip writes the module id into the shared selection and clears the message, so the caller sees
 * the change and the next recomposition redraws the details.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.json.JSONArray
import org.json.JSONObject

/**
 * The state holders are not copied. Writes made here, such as the selected id and the cleared
 * message, land in the caller's state.
 */
internal class CourseModuleCardContent(
    private val visibleModules: List<JSONObject>,
    private val keywords: List<String>,
    private val lessons: MutableState<JSONArray>,
    private val loading: MutableState<Boolean>,
    private val selectedModuleId: MutableIntState,
    private val message: MutableState<String>,
) {
    @Composable
    operator fun invoke(cardBlock: ColumnScope) {
        // The badge counts whatever lessons are currently in the shared array, for example "12 节"
        // for twelve entries, whichever module they came from.
        VisualCardHeader("课程地图", "选择模块后逐节学习，完成课节会写入学习进度。", Icons.Filled.School, navAccent(Screen.Work), "${lessons.value.length()} 节")
        // Loading is checked first, so the module list is hidden while loading even if it is
        // non-empty.
        if (loading.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(22.dp), color = brandRed)
                Spacer(Modifier.width(8.dp))
                Text("正在读取课程", color = muted)
            }
        } else if (visibleModules.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // optInt returns 0 for a module without an id. Such a module counts as selected
                // when the selected id is 0. Clearing the message on each tap stops an earlier
                // status line from appearing under the new selection.
                items(visibleModules) { module -> ModuleChip(module, selected = module.optInt("id") == selectedModuleId.intValue, onClick = { selectedModuleId.intValue = module.optInt("id"); message.value = "" }) }
            }
            // Details of the currently selected module, if it is among the visible ones
            visibleModules.firstOrNull { it.optInt("id") == selectedModuleId.intValue }?.let { module ->
                FocusPanel(readableText(module.optString("title"), courseModuleFallbackTitle(module, keywords)), readableText(module.optString("description"), "按顺序学习并记录完成。"), courseModuleAction(module), navAccent(Screen.Work))
            }
        } else {
            // This branch is reached only when loading has finished and there are no visible
            // modules.
            EmptyVisualState("后台还没有配置课程模块。")
        }
        // A blank message shows no line at all. A message containing 失败 is drawn in red, and any
        // other message is drawn in blue.
        if (message.value.isNotBlank()) Text(message.value, color = if (message.value.contains("失败")) brandRed else brandBlue)
    }
}
