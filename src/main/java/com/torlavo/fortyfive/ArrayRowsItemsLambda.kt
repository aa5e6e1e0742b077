package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** Lazy list content built from JSON rows; forwards to [arrayRowsItems]. */
class ArrayRowsItemsLambda(
    val rows: JSONArray,
    val onRefresh: () -> Unit,
    val detail: JSONObject,
    val showDialog: MutableState<*>,
    val showMenu: MutableState<*>,
    val meta: JSONObject,
    val tags: JSONArray,
    val pending: MutableState<*>,
    val progress: MutableState<*>,
    val status: MutableState<*>,
    val scope: CoroutineScope,
    val selectedId: MutableState<*>,
    val client: ApiClient,
    val page: Int,
    val pageIndex: MutableIntState,
    val onLoadMore: () -> Unit,
    val dirty: MutableState<*>,
    val query: MutableState<*>,
    val sortOrder: MutableState<*>,
    val history: JSONArray,
    val tabIndex: MutableIntState
) : Function1<LazyListScope?, Unit> {

    /**
     * Twenty-one captured values come before listScope, in declaration order. Nine are
     * MutableState<*>, three JSONArray, two JSONObject, two MutableIntState and two () -> Unit, so
     * a misplaced argument compiles unnoticed. page is a fixed Int, unlike pageIndex.
     */
    override fun invoke(listScope: LazyListScope?) = arrayRowsItems(
        rows, onRefresh, detail, showDialog, showMenu, meta, tags, pending, progress, status,
        scope, selectedId, client, page, pageIndex, onLoadMore, dirty, query, sortOrder, history,
        tabIndex, listScope
    )
}
