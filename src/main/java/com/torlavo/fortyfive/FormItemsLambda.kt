package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Lazy list content built from form state; forwards to [formItems]. */
class FormItemsLambda(
    val nameState: MutableState<*>,
    val emailState: MutableState<*>,
    val phoneState: MutableState<*>,
    val addressState: MutableState<*>,
    val stepIndex: MutableIntState,
    val filterState: MutableState<*>,
    val tabIndex: MutableIntState,
    val searchState: MutableState<*>,
    val sortState: MutableState<*>,
    val gridState: MutableState<*>,
    val columnCount: MutableIntState,
    val loadingState: MutableState<*>,
    val scope: CoroutineScope,
    val client: ApiClient,
    val errorState: MutableState<*>,
    val retryCount: MutableIntState,
    val maxRetries: MutableIntState
) : Function1<LazyListScope?, Unit> {

    /**
     * No JSON is passed here, only state, scope and client. maxRetries is a MutableIntState rather
     * than a constant, so it can differ between invocations. There are ten MutableState<*> and
     * five MutableIntState arguments, so their order must be kept.
     */
    override fun invoke(listScope: LazyListScope?) = formItems(
        nameState, emailState, phoneState, addressState, stepIndex, filterState, tabIndex,
        searchState, sortState, gridState, columnCount, loadingState, scope, client, errorState,
        retryCount, maxRetries, listScope
    )
}
