package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Lazy list content built from two strings and two lists; forwards to [stringListItems]. */
class StringListItemsLambda(
    val keyword: String,
    val query: String,
    val items: List<*>,
    val filtered: List<*>,
    val selected: MutableState<*>,
    val expanded: MutableState<*>,
    val counter: MutableIntState,
    val loading: MutableState<*>,
    val error: MutableState<*>,
    val onItemClick: (String?) -> Unit
) : Function1<LazyListScope?, Unit> {

    /**
     * listScope is passed last, after the captured values. keyword and query are both String, and
     * items and filtered are both List, so swapping either pair still compiles.
     */
    override fun invoke(listScope: LazyListScope?) = stringListItems(
        keyword, query, items, filtered, selected, expanded, counter, loading, error, onItemClick,
        listScope
    )
}
