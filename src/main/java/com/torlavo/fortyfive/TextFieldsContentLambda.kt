package com.torlavo.fortyfive

import androidx.compose.runtime.Composer
import org.json.JSONObject

/** Composable content over a JSON object and its text fields; forwards to [textFieldsContent]. */
class TextFieldsContentLambda(
    val json: JSONObject,
    val title: String,
    val subtitle: String,
    val label: String,
    val hint: String,
    val value: String,
    val enabled: Boolean,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val onSelected: (Int) -> Unit,
    val onEdited: (String) -> Unit,
    val onChecked: (Boolean) -> Unit,
    val onResult: (String) -> Unit,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val index: Int,
    val count: Int
) : Function2<Composer?, Int, Unit> {

    /**
     * Arguments are passed in field order, with composer and changed last. The five String fields
     * and the () -> Unit callbacks share types, so swapping two of them still compiles but sends
     * the wrong value or handler.
     */
    override fun invoke(composer: Composer?, changed: Int) = textFieldsContent(
        json, title, subtitle, label, hint, value, enabled, onClick, onLongClick, onSelected,
        onEdited, onChecked, onResult, onConfirm, onCancel, onRetry, index, count, composer, changed
    )
}
