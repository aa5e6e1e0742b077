/*
 * Wraps the course-map card in a CardBlock so it can be placed as one item of a lazy list, passing
 * the same shared state straight through.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import org.json.JSONArray
import org.json.JSONObject

internal class CourseModuleItemContent(
    private val visibleModules: List<JSONObject>,
    private val keywords: List<String>,
    private val lessons: MutableState<JSONArray>,
    private val loading: MutableState<Boolean>,
    private val selectedModuleId: MutableIntState,
    private val message: MutableState<String>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        CardBlock {
            // A new CourseModuleCardContent is built on every recomposition. It holds only
            // references to the same state, so nothing is lost. It is then invoked with the
            // CardBlock content receiver as its ColumnScope.
            CourseModuleCardContent(
                visibleModules = visibleModules,
                keywords = keywords,
                lessons = lessons,
                loading = loading,
                selectedModuleId = selectedModuleId,
                message = message,
            )(this)
        }
    }
}
