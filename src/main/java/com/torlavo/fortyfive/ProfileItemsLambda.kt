package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** Lazy list content built from a JSON profile; forwards to [profileItems]. */
class ProfileItemsLambda(
    val onStart: () -> Unit,
    val profile: JSONObject,
    val nameState: MutableState<*>,
    val ageState: MutableState<*>,
    val settings: JSONObject,
    val prefs: JSONObject,
    val themeState: MutableState<*>,
    val langState: MutableState<*>,
    val fontSize: MutableIntState,
    val notifyState: MutableState<*>,
    val syncState: MutableState<*>,
    val scope: CoroutineScope,
    val tokenState: MutableState<*>,
    val client: ApiClient,
    val limit: Int,
    val offset: MutableIntState,
    val retries: MutableIntState,
    val total: MutableIntState,
    val onFinish: () -> Unit,
    val errorState: MutableState<*>,
    val doneState: MutableState<*>,
    val cancelState: MutableState<*>,
    val records: JSONArray
) : Function1<LazyListScope?, Unit> {

    /**
     * limit is a plain Int fixed when this object is built. fontSize, offset, retries and total
     * are MutableIntState and can change between invocations. onStart and onFinish share a type,
     * and so do profile, settings and prefs, so their positions must match the target exactly.
     */
    override fun invoke(listScope: LazyListScope?) = profileItems(
        onStart, profile, nameState, ageState, settings, prefs, themeState, langState, fontSize,
        notifyState, syncState, scope, tokenState, client, limit, offset, retries, total,
        onFinish, errorState, doneState, cancelState, records, listScope
    )
}
