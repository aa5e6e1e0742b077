package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** Lazy list content built from a JSON menu; forwards to [menuItems]. */
class MenuItemsLambda(
    val menu: JSONArray,
    val config: JSONObject,
    val onReset: () -> Unit,
    val showSheet: MutableState<*>,
    val showHelp: MutableState<*>,
    val showConfirm: MutableState<*>,
    val scope: CoroutineScope,
    val client: ApiClient,
    val clickCount: MutableIntState,
    val draftState: MutableState<*>,
    val titleState: MutableState<*>,
    val bodyState: MutableState<*>,
    val tagState: MutableState<*>,
    val colorState: MutableState<*>,
    val sizeState: MutableState<*>,
    val scrollIndex: MutableIntState
) : Function1<LazyListScope?, Unit> {

    /**
     * Sixteen captured values come before listScope. showSheet, showHelp and showConfirm sit side
     * by side as MutableState<*>, as do the six states from draftState to sizeState. Each run must
     * keep its order, because the compiler cannot tell them apart.
     */
    override fun invoke(listScope: LazyListScope?) = menuItems(
        menu, config, onReset, showSheet, showHelp, showConfirm, scope, client, clickCount,
        draftState, titleState, bodyState, tagState, colorState, sizeState, scrollIndex, listScope
    )
}
