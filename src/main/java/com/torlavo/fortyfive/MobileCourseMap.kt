/*
 * The course map (feature work-course-map): the modules of the learning path as chips with the
 * selected one's progress, and its lessons, done / total, each opening its practice record.
 * Course content: without course_access the server answers 403 and the screen shows the lock card.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

internal const val learningPathMapPath = "/api/learning-path-map"

/**
 * Modules load on entry and whenever the screen is shown again (so lessons completed or practised
 * meanwhile count); the selected module's lessons load with them and on each chip change. Only
 * modules matching one of keywords (in title, category or description) are shown; none keeps all.
 */
@Composable
fun MobileCourseMapScreen(client: ApiClient, onOpen: (String) -> Unit, keywords: List<String> = emptyList()) {
    val (refreshToken, _) = rememberMobileRefresh()
    val modules = remember { mutableStateOf(emptyList<JSONObject>()) }
    val lessons = remember { mutableStateOf(JSONArray()) }
    val loading = remember { mutableStateOf(true) }
    val lessonLoading = remember { mutableStateOf(false) }
    val selectedModuleId = remember { mutableIntStateOf(0) }
    val message = remember { mutableStateOf("") }
    val locked = remember { mutableStateOf(false) }
    val visibleModules = visibleCourseModules(modules.value, keywords)
    LaunchedEffect(refreshToken) {
        loading.value = true
        message.value = ""
        try {
            modules.value = client.get(learningPathMapPath).data.requiredObject().objectArray("items")
            locked.value = false
            // The first visible module is selected until the user picks one.
            val visible = visibleCourseModules(modules.value, keywords)
            if (visible.none { it.optInt("id") == selectedModuleId.intValue }) {
                selectedModuleId.intValue = visible.firstOrNull()?.optInt("id") ?: 0
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message.value = "课程读取失败：${mobileError(e)}"
            locked.value = e is ApiException && "course_access" in e.requiredEntitlements
        }
        loading.value = false
    }
    LaunchedEffect(selectedModuleId.intValue, refreshToken) {
        val moduleId = selectedModuleId.intValue
        if (moduleId <= 0) return@LaunchedEffect
        lessonLoading.value = true
        try {
            lessons.value = JSONArray(client.get(lessonsPath(moduleId)).data.requiredObject().objectArray("items"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            lessons.value = JSONArray()
            message.value = "课节读取失败：${mobileError(e)}"
            locked.value = e is ApiException && "course_access" in e.requiredEntitlements
        }
        lessonLoading.value = false
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
        if (locked.value) {
            item { MobileCourseAccessItem(onOpen)(this) }
            return@LazyColumn
        }
        item { CourseModuleItemContent(visibleModules, keywords, lessons, loading, selectedModuleId, message)(this) }
        item { LessonsItemContent(lessons, lessonLoading) { id -> onOpen("lesson-practice/$id") }(this) }
    }
}

private fun visibleCourseModules(modules: List<JSONObject>, keywords: List<String>): List<JSONObject> =
    modules.filter { module ->
        keywords.isEmpty() || keywords.any { word -> listOf("title", "category", "description").any { module.optString(it).contains(word) } }
    }

@Composable
fun ModuleChip(module: JSONObject, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(readableText(module.optString("title"), "课程模块")) },
        modifier = Modifier.testTag("course-module-${module.optInt("id")}"),
    )
}

/** A module without a title is named by the first keyword of the map, else by its number. */
internal fun courseModuleFallbackTitle(module: JSONObject, keywords: List<String>): String =
    "${keywords.firstOrNull() ?: "课程"}模块 ${module.optInt("id")}"

/** Where the module stands and what comes next, from its lesson counts on the path map. */
internal fun courseModuleAction(module: JSONObject): String {
    val total = module.optInt("lesson_count")
    val done = module.optInt("completed_count")
    val next = readableText(module.optString("next_lesson"))
    return when {
        total == 0 -> "这个模块还没有课节"
        done >= total -> "已学完 $total 节，继续记录练习"
        next.isNotBlank() -> "已学 $done / $total 节，下一节：$next"
        else -> "已学 $done / $total 节"
    }
}
