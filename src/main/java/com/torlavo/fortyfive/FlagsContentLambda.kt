package com.torlavo.fortyfive

import androidx.compose.runtime.Composer
import org.json.JSONObject

/** Composable content over a JSON object and its flags; forwards to [flagsContent]. */
class FlagsContentLambda(
    val json: JSONObject,
    val isFirst: Boolean,
    val isLast: Boolean,
    val label: String,
    val isSelected: Boolean,
    val subtitle: String,
    val detail: String,
    val isEnabled: Boolean,
    val onClick: () -> Unit,
    val onTextChanged: (String) -> Unit,
    val onToggled: (Boolean) -> Unit,
    val onPicked: (Int) -> Unit,
    val onSubmitted: (String) -> Unit,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit,
    val onDismiss: () -> Unit,
    val onRetry: () -> Unit,
    val index: Int,
    val total: Int
) : Function2<Composer?, Int, Unit> {

    /**
     * This has the same shape as TextFieldsContentLambda, with composer and changed forwarded
     * last. isFirst, isLast, isSelected and isEnabled are all Boolean and are spread across the
     * list, so a positional slip among them compiles silently.
     */
    override fun invoke(composer: Composer?, changed: Int) = flagsContent(
        json, isFirst, isLast, label, isSelected, subtitle, detail, isEnabled, onClick,
        onTextChanged, onToggled, onPicked, onSubmitted, onConfirm, onCancel, onDismiss, onRetry,
        index, total, composer, changed
    )
}
