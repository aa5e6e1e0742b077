package com.torlavo.fortyfive

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** Lazy list content built from a JSON config and its items; forwards to [configItems]. */
class ConfigItemsLambda(
    val config: JSONObject,
    val items: JSONArray,
    val extras: JSONArray,
    val visibleState: MutableState<*>,
    val startIndex: Int,
    val endIndex: Int,
    val limit: Int,
    val selectedState: MutableState<*>,
    val focusState: MutableState<*>,
    val scope: CoroutineScope,
    val client: ApiClient,
    val context: Context,
    val page: MutableIntState,
    val total: MutableIntState,
    val cursor: MutableIntState,
    val refreshState: MutableState<*>,
    val selectedIndex: MutableIntState,
    val hoverIndex: MutableIntState,
    val header: JSONObject,
    val groups: List<*>,
    val titleState: MutableState<*>,
    val subtitleState: MutableState<*>,
    val iconState: MutableState<*>,
    val badgeState: MutableState<*>,
    val colorState: MutableState<*>,
    val fontState: MutableState<*>,
    val paddingState: MutableState<*>,
    val marginState: MutableState<*>,
    val borderState: MutableState<*>,
    val shadowState: MutableState<*>,
    val alphaState: MutableState<*>,
    val radiusState: MutableState<*>
) : Function1<LazyListScope?, Unit> {

    /**
     * Thirty-two captured values come before listScope. startIndex, endIndex and limit are plain
     * Int values fixed at construction, while the five MutableIntState fields can change between
     * calls. The twelve states from titleState to radiusState, plus visibleState, selectedState,
     * focusState and refreshState, are all MutableState<*>, so only their position tells them
     * apart. Adding or moving one needs the same change in configItems' parameters.
     */
    override fun invoke(listScope: LazyListScope?) = configItems(
        config, items, extras, visibleState, startIndex, endIndex, limit, selectedState,
        focusState, scope, client, context, page, total, cursor, refreshState, selectedIndex,
        hoverIndex, header, groups, titleState, subtitleState, iconState, badgeState, colorState,
        fontState, paddingState, marginState, borderState, shadowState, alphaState, radiusState,
        listScope
    )
}
