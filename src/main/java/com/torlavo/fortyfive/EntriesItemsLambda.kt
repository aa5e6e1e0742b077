package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** Lazy list content built from JSON entries; forwards to [entriesItems]. */
class EntriesItemsLambda(
    val entries: JSONArray,
    val expandedState: MutableState<*>,
    val filterState: MutableState<*>,
    val header: JSONObject,
    val footer: JSONObject,
    val loadingState: MutableState<*>,
    val extras: JSONArray,
    val scope: CoroutineScope,
    val client: ApiClient,
    val messageState: MutableState<*>,
    val countState: MutableIntState
) : Function1<LazyListScope?, Unit> {

    /**
     * Argument order mirrors the constructor, with listScope last. The four MutableState<*> fields
     * are star projections, so passing expandedState where filterState is expected compiles
     * without complaint. The same holds for header and footer.
     */
    override fun invoke(listScope: LazyListScope?) = entriesItems(
        entries, expandedState, filterState, header, footer, loadingState, extras, scope, client,
        messageState, countState, listScope
    )
}
