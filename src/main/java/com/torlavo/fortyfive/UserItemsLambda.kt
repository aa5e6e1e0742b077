package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Lazy list content for a [NativeUser]; forwards to [userItems]. */
class UserItemsLambda(
    val onBack: (String?) -> Unit,
    val onSave: (String?, String?) -> Unit,
    val user: NativeUser,
    val scope: CoroutineScope,
    val client: ApiClient,
    val onUpdate: (String?, String?) -> Unit,
    val onDelete: (String?, String?) -> Unit,
    val nameState: MutableState<*>,
    val emailState: MutableState<*>,
    val phoneState: MutableState<*>,
    val addressState: MutableState<*>,
    val roleState: MutableState<*>,
    val flagState: MutableState<*>,
    val step: MutableIntState,
    val errorState: MutableState<*>,
    val busyState: MutableState<*>,
    val resultState: MutableState<*>,
    val pendingState: MutableState<*>,
    val retryCount: MutableIntState
) : Function1<LazyListScope?, Unit> {

    /**
     * onSave, onUpdate and onDelete all take (String?, String?), so they can be swapped without a
     * compile error. The same risk applies to step and retryCount, and to the eleven
     * MutableState<*> fields.
     */
    override fun invoke(listScope: LazyListScope?) = userItems(
        onBack, onSave, user, scope, client, onUpdate, onDelete, nameState, emailState,
        phoneState, addressState, roleState, flagState, step, errorState, busyState, resultState,
        pendingState, retryCount, listScope
    )
}
