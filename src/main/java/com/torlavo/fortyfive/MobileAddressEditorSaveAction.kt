/*
 * Packages the address editor's save step as a `Function0<Unit>`, so it can be handed directly to
 * a click handler. Each invocation forwards every constructor value unchanged to
 * `mobileAddressEditorSave`. The form fields travel as state holders rather than copied strings,
 * so the save reads whatever they contain when it runs.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/**
 * `id` is nullable and is passed through as-is; this class makes no decision based on it.
 */
internal class MobileAddressEditorSaveAction(
    private val id: Int?,
    private val requestKey: (String, JSONObject) -> String,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val province: MutableState<String>,
    private val city: MutableState<String>,
    private val district: MutableState<String>,
    private val street: MutableState<String>,
    private val isDefault: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val revision: MutableIntState,
    private val client: ApiClient,
    private val onSaved: () -> Unit
) : Function0<Unit> {
    /**
     * Holds no logic of its own. Repeated calls each start a new `mobileAddressEditorSave` with
     * the same holders.
     */
    override operator fun invoke() {
        mobileAddressEditorSave(
            id = id,
            requestKey = requestKey,
            scope = scope,
            busy = busy,
            name = name,
            phone = phone,
            province = province,
            city = city,
            district = district,
            street = street,
            isDefault = isDefault,
            message = message,
            revision = revision,
            client = client,
            onSaved = onSaved
        )
    }
}
